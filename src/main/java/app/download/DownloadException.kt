/*
 * Carries a DownloadErrorCode together with the usual exception cause or message; each internal
 * constructor passes one of these to Exception and stores the code.
 */
package app.download

/**
 * Exception for download service
 *
 */
class DownloadException : Exception {
    private val type: DownloadErrorCode

    internal constructor(type: DownloadErrorCode) : super() {
        this.type = type
    }

    internal constructor(type: DownloadErrorCode, t: Throwable) : super(t) {
        this.type = type
    }

    internal constructor(type: DownloadErrorCode, message: String) : super(message) {
        this.type = type
    }
}
