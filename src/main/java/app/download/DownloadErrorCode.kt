package app.download

/**
 * Why a download could not be prepared, started or read back (the type of a [DownloadException]).
 */
enum class DownloadErrorCode {
    /** The stream has no content id or no stream uri. */
    BAD_MEDIA_STREAM,
    /** The quality chosen does not come from a prepared stream. */
    BAD_DOWNLOAD_QUALITY,
    /** No track of the stream was selected for the download. */
    NO_STREAM_SELECTED,
    /** The stream could not be prepared (its manifest could not be loaded). */
    PREPARE_ERROR,
    /** The stream stored with a download could not be converted back. */
    MEDIA_DOWNLOAD_CONVERT,
}
