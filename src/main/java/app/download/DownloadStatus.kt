package app.download

/**
 * The state of one download, as the download manager reports it (see Download.toDownloadItem);
 * CORRUPTED marks a download whose stored stream can no longer be read back.
 */
enum class DownloadStatus {
    IDLE,
    QUEUED,
    DOWNLOADING,
    STOPPED,
    DOWNLOADED,
    FAILED,
    CORRUPTED,
}
