package standin.media

import com.google.gson.JsonObject
import standin.Backend
import standin.DataFile
import standin.StandInServer
import standin.StandInServer.Response
import standin.array
import standin.objects
import standin.string
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A stand-in for the CDN that serves the streams (it can't be had here): the streams of the data
 * file src/test/resources/standin/media.json, each a sound of its length made by code (a WAV of
 * 16-bit mono PCM, which the player plays without a decoder) at /media/{name}.wav. Ads use the
 * same: any /media/{name}.wav of a name the file doesn't hold is [DEFAULT_SECONDS] long. A stream
 * to download is also described as a DASH presentation of its length at /media/{name}.mpd (what a
 * download is prepared from): two H.264 video qualities, 360p and 720p, in 2-second segments.
 */
class MediaBackend(private val data: JsonObject = DataFile.load("media.json")) : Backend {

    /** Seconds of each stream of the data file, by name. */
    private val streams: Map<String, Int> =
        data.array("streams").objects().associate { it.string("name")!! to it.get("seconds").asInt }

    fun secondsOf(name: String): Int = streams[name] ?: DEFAULT_SECONDS

    override fun install(server: StandInServer) {
        server.get("/media/{file}") { request ->
            val file = request.param("file")
            when {
                file.endsWith(".wav") -> Response.bytes(wav(secondsOf(file.removeSuffix(".wav"))), "audio/wav")
                file.endsWith(".mpd") -> Response.bytes(mpd(secondsOf(file.removeSuffix(".mpd"))).toByteArray(), "application/dash+xml")
                else -> Response.notFound(file)
            }
        }
    }

    companion object {
        const val DEFAULT_SECONDS = 2
        const val SAMPLE_RATE = 8000

        /** A static DASH presentation of [seconds]: a 360p and a 720p H.264 representation. */
        fun mpd(seconds: Int): String {
            fun representation(id: String, width: Int, height: Int, bandwidth: Int) =
                "<Representation id=\"$id\" codecs=\"avc1\" width=\"$width\" height=\"$height\" frameRate=\"25\" bandwidth=\"$bandwidth\"/>"
            return "<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" " +
                "mediaPresentationDuration=\"PT${seconds}S\" minBufferTime=\"PT2S\"><Period><AdaptationSet contentType=\"video\" mimeType=\"video/mp4\">" +
                "<SegmentTemplate timescale=\"1\" duration=\"2\" startNumber=\"1\" initialization=\"\$RepresentationID\$-init.mp4\" media=\"\$RepresentationID\$-\$Number\$.m4s\"/>" +
                representation("360p", 640, 360, 800_000) + representation("720p", 1280, 720, 2_500_000) +
                "</AdaptationSet></Period></MPD>"
        }

        /** A WAV of [seconds] of a 440 Hz tone, 16-bit mono PCM at [SAMPLE_RATE] Hz. */
        fun wav(seconds: Int): ByteArray {
            val samples = SAMPLE_RATE * seconds
            val buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
            buffer.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
            buffer.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort(2).putShort(16)
            buffer.put("data".toByteArray()).putInt(samples * 2)
            for (i in 0 until samples) {
                buffer.putShort((Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE) * 3000).toInt().toShort())
            }
            return buffer.array()
        }
    }
}
