/*
 * Converts live, record and Gen8 offer stream descriptors into DrmMediaStream values with parsed
 * protocol and protection. Public members delegate to private implementations. Each implementation
 * drops entries with an empty URL, then maps the rest in input order, so an all-empty input yields
 * an empty list. Live and record mapping can rewrite the URL to force HD.
 */
package app.quavatix

import android.net.Uri
import com.dalrera.android.tv.gen8.model.Gen8Stream
import com.dalrera.android.tv.gen8.model.content.option.PlayableItemOptionOffer
import com.dalrera.android.tv.live.model.LiveStream
import com.dalrera.android.tv.record.model.RecordStream
import com.dalrera.android.tv.v2.model.DrmMediaStream
import com.dalrera.android.tv.v2.model.MediaStream

object StreamMappers {

    fun toDrmStreams(offer: PlayableItemOptionOffer): List<DrmMediaStream> = offerToDrmStreams(offer)

    fun toRecordStreams(streams: List<RecordStream>, isForceHd: Boolean): List<DrmMediaStream> =
        recordStreamsToDrm(streams, isForceHd)

    fun toLiveStreams(streams: List<LiveStream>, isForceHd: Boolean): List<DrmMediaStream> =
        liveStreamsToDrm(streams, isForceHd)

    /**
     * toDrmType and toStreamType expose the private parsers to callers that build a MediaStream
     * from a single raw stream.
     */
    fun toDrmType(drm: String): MediaStream.StreamProtection = parseDrmType(drm)

    fun toStreamType(format: String): MediaStream.StreamProtocol = parseStreamType(format)

    // ── private implementations ────────────────────────────────────────────────

    private fun offerToDrmStreams(offer: PlayableItemOptionOffer): List<DrmMediaStream> {
        val streams = ArrayList<Gen8Stream>().apply {
            offer.streams.forEach { stream ->
                if (stream.url.isNotEmpty() && !stream.drm.contains("fairplay", ignoreCase = true)) {
                    add(stream)
                }
            }
        }
        val result = ArrayList<DrmMediaStream>(streams.size)
        for (stream in streams) {
            result.add(DrmMediaStream(
                Uri.parse(stream.url),
                parseStreamType(stream.format),
                parseDrmType(stream.drm)
            ))
        }
        return result
    }

    private fun recordStreamsToDrm(streams: List<RecordStream>, isForceHd: Boolean): List<DrmMediaStream> {
        val filtered = ArrayList<RecordStream>().apply {
            streams.forEach { if (it.url.isNotEmpty()) add(it) }
        }
        val result = ArrayList<DrmMediaStream>(filtered.size)
        for (stream in filtered) {
            var url = stream.url
            // Every occurrence of the marker is rewritten, so a URL containing
            // .../dash_dyn_wide_sd/... becomes .../dash_dyn_wide/.... URLs without the marker pass
            // through unchanged.
            if (isForceHd) url = url.replace("dash_dyn_wide_sd", "dash_dyn_wide")
            result.add(DrmMediaStream(
                Uri.parse(url),
                parseStreamType(stream.format),
                parseDrmType(stream.drm)
            ))
        }
        return result
    }

    private fun liveStreamsToDrm(streams: List<LiveStream>, isForceHd: Boolean): List<DrmMediaStream> {
        val filtered = ArrayList<LiveStream>().apply {
            streams.forEach { if (it.url.isNotEmpty()) add(it) }
        }
        val result = ArrayList<DrmMediaStream>(filtered.size)
        for (stream in filtered) {
            var url = stream.url
            if (isForceHd) url = url.replace("dash_dyn_wide_sd", "dash_dyn_wide")
            result.add(DrmMediaStream(
                Uri.parse(url),
                parseStreamType(stream.format),
                parseDrmType(stream.drm)
            ))
        }
        return result
    }

    private fun parseDrmType(drm: String): MediaStream.StreamProtection {
        // Matching is exact, so any unknown value maps to NONE, and buildDrmStream will never
        // select that stream.
        return when (drm) {
            "wv", "widevine", "WIDEVINE" -> MediaStream.StreamProtection.WIDEVINE
            "pr", "PLAYREADY" -> MediaStream.StreamProtection.PLAYREADY
            else -> MediaStream.StreamProtection.NONE
        }
    }

    /**
     * Only the exact upper- or lower-case spellings match, so "Dash" maps to UNKNOWN. The "HSS"
     * format maps to the SS protocol.
     */
    private fun parseStreamType(format: String): MediaStream.StreamProtocol {
        return when (format) {
            "DASH", "dash" -> MediaStream.StreamProtocol.DASH
            "HLS", "hls" -> MediaStream.StreamProtocol.HLS
            "HSS", "hss" -> MediaStream.StreamProtocol.SS
            else -> MediaStream.StreamProtocol.UNKNOWN
        }
    }
}
