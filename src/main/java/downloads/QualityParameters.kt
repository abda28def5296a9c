package downloads

/**
 * What a download quality carries to select its tracks when the download starts (see
 * app.download2.DownloadQualityParameters).
 */
abstract class QualityParameters
