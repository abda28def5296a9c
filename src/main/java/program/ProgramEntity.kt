/*
 * Holds one broadcast program as immutable data: broadcast, channel and other ids, start and end
 * dates as Long values, optional display text, pictures, episode, event and championship details,
 * and flags for prime time, live, restartable and multiplexable.
 */
package program

data class ProgramEntity(
        val broadcastId: String,
        val plurimediaId: String?,
        val channelId: String,
        val startDate: Long,
        val endDate: Long,
        val title: String?,
        val category: String?,
        val picture: String?,
        val pictureWithTitle: String?,
        val isPrimeTime1: Boolean,
        val isLive: Boolean,
        val nextBroadcastId: String?,
        val isRestartable: Boolean,
        val subTitle: String?,
        val seasonNumber: Int?,
        val episodeNumber: Int?,
        val moralityLevel: Int?,
        val eventName: String?,
        val eventPlace: String?,
        val eventDate: String?,
        val championshipName: String?,
        val championshipRound: String?,
        val isMultiplexable: Boolean,
        val optaId: String?,
        val optaSdApiId: String?,
        val genre: String?
)
