package standin.media

import com.google.gson.JsonObject
import standin.Backend
import standin.DataFile
import standin.StandInServer
import standin.StandInServer.Response
import standin.array
import standin.objects
import standin.string
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64

/**
 * A stand-in for the CDN that serves the streams (it can't be had here): the streams of the data
 * file src/test/resources/standin/media.json, each a sound of its length made by code (a WAV of
 * 16-bit mono PCM, which the player plays without a decoder) at /media/{name}.wav. Ads use the
 * same: any /media/{name}.wav of a name the file doesn't hold is [DEFAULT_SECONDS] long. A stream
 * to download is also described as a DASH presentation of its length at /media/{name}.mpd (what a
 * download is prepared from): two H.264 video qualities, 360p and 720p, in 2-second segments.
 * A stream marked "protected" is described as Widevine-protected (its key's pssh in the DASH
 * presentation), and the presentations' segments are served: an initialization segment of each
 * quality (a protected one's marks the samples encrypted with that key) and 2-second fragments,
 * whose samples hold no picture. A stream's "adBreaks" are put in its presentation as the
 * operator's packager puts them (see [mpd]). A name the file doesn't hold may stand for one of its
 * streams ([streamOf]: a recording plays its broadcast's stream).
 */
class MediaBackend(
    private val data: JsonObject = DataFile.load("media.json"),
    /** The stream of the data file that a name outside it plays, or null. */
    private val streamOf: (String) -> String? = { null },
) : Backend {

    /** Seconds of each stream of the data file, by name. */
    private val streams: Map<String, Int> =
        data.array("streams").objects().associate { it.string("name")!! to it.get("seconds").asInt }

    /** The streams described as Widevine-protected. */
    private val protectedStreams: Set<String> =
        data.array("streams").objects().filter { it.get("protected")?.asBoolean == true }.map { it.string("name")!! }.toSet()

    /** The ad breaks of each stream of the data file (start and length in seconds), by name. */
    private val adBreaks: Map<String, List<Pair<Int, Int>>> = data.array("streams").objects().associate { stream ->
        stream.string("name")!! to stream.array("adBreaks").objects().map { it.get("atSeconds").asInt to it.get("seconds").asInt }
    }

    /** The rate, in bytes a second, the files are sent at (a slow network); 0 sends them at once. */
    @Volatile var bytesPerSecond = 0

    private fun named(name: String): String = if (name in streams) name else streamOf(name) ?: name

    fun secondsOf(name: String): Int = streams[named(name)] ?: DEFAULT_SECONDS

    override fun install(server: StandInServer) {
        server.get("/media/{file}") { request ->
            val file = request.param("file")
            when {
                file.endsWith(".wav") -> Response.bytes(wav(secondsOf(file.removeSuffix(".wav"))), "audio/wav", bytesPerSecond)
                file.endsWith(".mpd") -> named(file.removeSuffix(".mpd")).let { name ->
                    Response.bytes(mpd(secondsOf(name), name in protectedStreams, adBreaks[name].orEmpty()).toByteArray(), "application/dash+xml", bytesPerSecond)
                }
                file.endsWith("-init.mp4") -> when (file.removeSuffix("-init.mp4").removeSuffix("-cbcs")) {
                    "360p" -> Response.bytes(initSegment(640, 360, file.endsWith("-cbcs-init.mp4")), "video/mp4", bytesPerSecond)
                    "720p" -> Response.bytes(initSegment(1280, 720, file.endsWith("-cbcs-init.mp4")), "video/mp4", bytesPerSecond)
                    else -> Response.notFound(file)
                }
                file.endsWith(".m4s") -> file.removeSuffix(".m4s").substringAfterLast('-').toIntOrNull()
                    ?.let { Response.bytes(mediaSegment(it), "video/iso.segment", bytesPerSecond) } ?: Response.notFound(file)
                else -> Response.notFound(file)
            }
        }
    }

    companion object {
        const val DEFAULT_SECONDS = 2
        const val SAMPLE_RATE = 8000

        /**
         * A static DASH presentation of [seconds]: a 360p and a 720p H.264 representation, [isProtected]
         * by Widevine or clear. Each of its [adBreaks] (start and length in seconds) is a run of
         * 2-second ad periods, each signalling the break in SCTE-35 (an EventStream whose event is a
         * splice info section with a break-start segmentation descriptor: the break's number and length).
         */
        fun mpd(seconds: Int, isProtected: Boolean = false, adBreaks: List<Pair<Int, Int>> = emptyList()): String {
            fun representation(id: String, width: Int, height: Int, bandwidth: Int) =
                "<Representation id=\"$id\" codecs=\"avc1\" width=\"$width\" height=\"$height\" frameRate=\"25\" bandwidth=\"$bandwidth\"/>"
            val protection = if (!isProtected) "" else "<ContentProtection schemeIdUri=\"urn:mpeg:dash:mp4protection:2011\" value=\"cenc\"/>" +
                "<ContentProtection schemeIdUri=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\"><cenc:pssh>" +
                Base64.getEncoder().encodeToString(pssh()) + "</cenc:pssh></ContentProtection>"
            val video = "<AdaptationSet contentType=\"video\" mimeType=\"video/mp4\">" + protection +
                "<SegmentTemplate timescale=\"1\" duration=\"2\" startNumber=\"1\" initialization=\"\$RepresentationID\$${if (isProtected) "-cbcs" else ""}-init.mp4\" media=\"\$RepresentationID\$-\$Number\$.m4s\"/>" +
                representation("360p", 640, 360, 800_000) + representation("720p", 1280, 720, 2_500_000) + "</AdaptationSet>"
            fun period(start: Int, length: Int, events: String = "") = "<Period start=\"PT${start}S\" duration=\"PT${length}S\">$events$video</Period>"
            val periods = StringBuilder()
            var at = 0
            adBreaks.sortedBy { it.first }.forEachIndexed { index, (start, length) ->
                if (start > at) periods.append(period(at, start - at))
                for (adStart in start until start + length step 2) periods.append(period(adStart, minOf(2, start + length - adStart),
                    "<EventStream schemeIdUri=\"urn:scte:scte35:2014:xml\"><Event id=\"${index + 1}\"><scte35:SpliceInfoSection>" +
                        "<scte35:TimeSignal><scte35:SpliceTime ptsTime=\"${adStart * 90_000L}\"/></scte35:TimeSignal><scte35:SegmentationDescriptor " +
                        "segmentationEventId=\"${index + 1}\" segmentationTypeId=\"34\" segmentationDuration=\"PT${length}S\"/></scte35:SpliceInfoSection></Event></EventStream>"))
                at = start + length
            }
            if (seconds > at) periods.append(period(at, seconds - at))
            return "<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" xmlns:cenc=\"urn:mpeg:cenc:2013\" xmlns:scte35=\"urn:scte:scte35:2013:xml\" " +
                "type=\"static\" mediaPresentationDuration=\"PT${seconds}S\" minBufferTime=\"PT2S\">$periods</MPD>"
        }

        /** The Widevine system id, as a pssh box gives it. */
        private val WIDEVINE = byteArrayOf(-19, -17, -117, -87, 121, -42, 74, -50, -93, -56, 39, -36, -43, 29, 33, -19)

        /** A pssh box (version 0) of the Widevine system for the protected presentations' key. */
        fun pssh(): ByteArray = box("pssh", ByteArray(4), WIDEVINE, u32(18), byteArrayOf(0x12, 0x10) + KEY_ID)

        /** The id of the protected presentations' key (16 bytes). */
        private val KEY_ID = "standin-key-0001".toByteArray()

        /**
         * The initialization segment of a representation of [mpd]: an ISO BMFF ftyp and moov of one
         * H.264 track of [width]x[height] (its SPS and PPS made here), to be followed by fragments;
         * [encrypted] (cbcs with a constant IV, the key [KEY_ID]), its samples need the key to be read.
         */
        fun initSegment(width: Int, height: Int, encrypted: Boolean = false): ByteArray {
            val sinf = if (!encrypted) ByteArray(0) else box("sinf", box("frma", "avc1".toByteArray()), box("schm", ByteArray(4), "cbcs".toByteArray(), u32(0x00010000)),
                box("schi", box("tenc", u32(0x01000000), byteArrayOf(0, 0x19, 1, 0), KEY_ID, byteArrayOf(16), ByteArray(16))))
            val stsd = box("stsd", ByteArray(4), u32(1), box(if (encrypted) "encv" else "avc1", ByteArray(6), u16(1), ByteArray(16), u16(width), u16(height),
                u32(0x00480000), u32(0x00480000), ByteArray(4), u16(1), ByteArray(32), u16(0x18), u16(0xFFFF),
                box("avcC", byteArrayOf(1, 66, -64, 30, -1, -31), u16(sps(width, height).size), sps(width, height), byteArrayOf(1), u16(4), byteArrayOf(0x68, -50, 0x3C, -128)), sinf))
            val empty = ByteArray(8)
            val stbl = box("stbl", stsd, box("stts", empty), box("stsc", empty), box("stsz", ByteArray(12)), box("stco", empty))
            val minf = box("minf", box("vmhd", u32(1), ByteArray(8)), box("dinf", box("dref", ByteArray(4), u32(1), box("url ", u32(1)))), stbl)
            val mdia = box("mdia", box("mdhd", ByteArray(12), u32(TIMESCALE), ByteArray(4), u16(0x55C4), ByteArray(2)),
                box("hdlr", ByteArray(8), "vide".toByteArray(), ByteArray(13)), minf)
            val tkhd = box("tkhd", u32(7), ByteArray(8), u32(1), ByteArray(20), u16(0), ByteArray(2), MATRIX, u32(width shl 16), u32(height shl 16))
            val mvhd = box("mvhd", ByteArray(12), u32(1000), ByteArray(4), u32(0x00010000), u16(0x0100), ByteArray(10), MATRIX, ByteArray(24), u32(2))
            val mvex = box("mvex", box("trex", ByteArray(4), u32(1), u32(1), ByteArray(12)))
            return box("ftyp", "iso6".toByteArray(), ByteArray(4), "iso6dash".toByteArray()) + box("moov", mvhd, box("trak", tkhd, mdia), mvex)
        }

        /** Media segment [number] of a representation: one fragment of one 2-second sample. */
        fun mediaSegment(number: Int): ByteArray {
            val sample = byteArrayOf(0, 0, 0, 2, 0x09, -16)
            fun fragment(dataOffset: Int) = box("moof", box("mfhd", ByteArray(4), u32(number)),
                box("traf", box("tfhd", u32(0x020000), u32(1)), box("tfdt", u32(0x01000000), ByteArray(4), u32((number - 1) * 2 * TIMESCALE)),
                    box("trun", u32(0x000301), u32(1), u32(dataOffset), u32(2 * TIMESCALE), u32(sample.size))))
            val head = fragment(fragment(0).size + 8)
            return head + box("mdat", sample)
        }

        private const val TIMESCALE = 90_000
        private val MATRIX = u32(0x00010000) + ByteArray(12) + u32(0x00010000) + ByteArray(12) + u32(0x40000000)

        private fun u16(value: Int) = byteArrayOf((value shr 8).toByte(), value.toByte())
        private fun u32(value: Int) = ByteBuffer.allocate(4).putInt(value).array()

        private fun box(type: String, vararg body: ByteArray): ByteArray {
            val size = 8 + body.sumOf { it.size }
            return ByteBuffer.allocate(size).putInt(size).put(type.toByteArray()).apply { body.forEach { put(it) } }.array()
        }

        /** An H.264 baseline SPS (NAL unit) of [width]x[height], cropped from whole macroblocks. */
        private fun sps(width: Int, height: Int): ByteArray {
            val bits = StringBuilder()
            fun u(value: Int, n: Int) { for (i in n - 1 downTo 0) bits.append((value shr i) and 1) }
            fun ue(value: Int) { val code = Integer.toBinaryString(value + 1); bits.append("0".repeat(code.length - 1)).append(code) }
            val mbHeight = (height + 15) / 16
            u(66, 8); u(0xC0, 8); u(30, 8); ue(0); ue(0); ue(2); ue(1); u(0, 1)
            ue(width / 16 - 1); ue(mbHeight - 1); u(1, 1); u(1, 1)
            u(1, 1); ue(0); ue(0); ue(0); ue((mbHeight * 16 - height) / 2)
            u(0, 1); u(1, 1)
            while (bits.length % 8 != 0) bits.append('0')
            return byteArrayOf(0x67) + bits.chunked(8).map { it.toInt(2).toByte() }.toByteArray()
        }

        /** A WAV of [seconds] of a 440 Hz tone, 16-bit mono PCM at [SAMPLE_RATE] Hz. */
        fun wav(seconds: Int): ByteArray =
            ByteArrayOutputStream().also { writeWav(seconds, 0, wavSize(seconds) - 1, it) }.toByteArray()

        /** The size in bytes of the [wav] of [seconds]. */
        fun wavSize(seconds: Int): Long = 44 + SAMPLE_RATE.toLong() * seconds * 2

        /** Writes bytes [from] to [to] (inclusive) of the [wav] of [seconds] to [out], made as they go. */
        fun writeWav(seconds: Int, from: Long, to: Long, out: OutputStream) {
            val samples = SAMPLE_RATE * seconds
            val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            header.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
            header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort(2).putShort(16)
            header.put("data".toByteArray()).putInt(samples * 2)
            val chunk = ByteArray(8192)
            var at = from
            while (at <= to) {
                val n = minOf(chunk.size.toLong(), to - at + 1).toInt()
                for (k in 0 until n) {
                    val pos = at + k
                    chunk[k] = if (pos < 44) header.get(pos.toInt()) else {
                        val sample = (Math.sin(2 * Math.PI * 440 * ((pos - 44) / 2) / SAMPLE_RATE) * 3000).toInt()
                        (if ((pos - 44) % 2 == 0L) sample else sample shr 8).toByte()
                    }
                }
                out.write(chunk, 0, n)
                at += n
            }
        }
    }
}
