package app.playback

import app.channels.ChannelRepository
import app.client.ServiceLocator

/**
 * Moves the favourite channel ids kept in the local settings into the channel repository,
 * then removes them from the settings.
 */
suspend fun syncFavouriteChannels(owner: AppController, filter: ChannelRepository) {
    // Without an active user nothing moves, and the stored ids stay in the settings.
    if (owner.lineSelectionManager.fetchAscId() == null) return
    val favouriteIds = ServiceLocator.getService(owner.getApplication())
        .getString("settings", "fav_channels_ids", null)
    if (favouriteIds == null) return
    val arrayList = favouriteIds.split(",")
    for (channelId in arrayList) {
        filter.updateFavorite(channelId, true)
    }
    // Removed only after every id was marked, so an exception midway keeps the stored ids.
    ServiceLocator.getService(owner.getApplication()).remove("settings", "fav_channels_ids")
}
