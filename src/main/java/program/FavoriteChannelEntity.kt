package program

/**
 * A row of the live database's favorite_channel table: one channel the user marked as favourite.
 */
data class FavoriteChannelEntity(
    val channelId: String
)
