/*
 * Holds a product's playback position, watchingOffset against duration, with optional audio and
 * subtitle languages and series or season ids.
 */
package app.content

data class ContinueWatching(
    val productId: String,
    val plurimediaId: String?,
    val duration: Long,
    val watchingOffset: Long,
    val language: String?,
    val subtitlesLanguage: String?,
    val seriesId: String?,
    val seasonId: String?
)
