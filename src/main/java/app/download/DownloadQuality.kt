package app.download

/**
 * The quality a content is downloaded in, from the height of its video track (qualityForHeight);
 * LOADING stands for the qualities while the stream is being prepared.
 */
enum class DownloadQuality {
    LOADING,
    MINIMUM,
    STANDARD,
    MAXIMUM,
}
