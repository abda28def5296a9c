/*
 * Holds the values the player info panel binds; title, providerLogoUrl, description and duration
 * have no default and must always be passed.
 */
package app.player2

data class PlayerInfoData(
    val title: String?,
    val subtitle: String? = null,
    val providerLogoUrl: String?,
    val description: String?,
    val year: String? = null,
    val castingInfo: String? = null,
    val parentalRatingIconResId: Int? = null,
    val episodeInfo: String? = null,
    val isLive: Boolean = false,
    val duration: String?
)
