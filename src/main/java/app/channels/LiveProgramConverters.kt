/*
 * Maps a stored ProgramEntity to the domain Program, mostly field for field, and can put a prefix
 * in front of its two image paths.
 */
package app.channels

import com.dalrera.android.tv.live.model.Program
import program.ProgramEntity

object LiveProgramConverters {

    /**
     * An image that is null or empty becomes null, a null prefix keeps the raw path, and otherwise
     * the prefix is joined on, so "p/" with "x.jpg" gives "p/x.jpg". The names shift: category
     * becomes genre, genre becomes subGenre, broadcastId becomes id and channelId becomes
     * channelEpgId.
     */
    fun ProgramEntity.toProgram(prefix: String?) = Program(
        id = broadcastId,
        channelEpgId = channelId,
        startDateMs = startDate,
        endDateMs = endDate,
        title = title,
        genre = category,
        image = if (picture.isNullOrEmpty()) null else if (prefix == null) picture else "$prefix$picture",
        imageWithTitle = if (pictureWithTitle.isNullOrEmpty()) null else if (prefix == null) pictureWithTitle else "$prefix$pictureWithTitle",
        isPrimeTime1 = isPrimeTime1,
        isLive = isLive,
        nextBroadcastId = nextBroadcastId,
        isRestartable = isRestartable,
        subTitle = subTitle,
        plurimediaId = plurimediaId,
        seasonNumber = seasonNumber,
        episodeNumber = episodeNumber,
        moralityLevel = moralityLevel,
        eventName = eventName,
        eventPlace = eventPlace,
        eventDate = eventDate,
        championshipName = championshipName,
        championshipRound = championshipRound,
        isMultiplexable = isMultiplexable,
        optaId = optaId,
        optaSdApiId = optaSdApiId,
        subGenre = genre
    )
}
