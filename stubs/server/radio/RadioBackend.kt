package standin.radio

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import standin.Backend
import standin.DataFile
import standin.StandInServer
import standin.StandInServer.Request
import standin.StandInServer.Response
import standin.array
import standin.objects
import standin.string
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

/**
 * A stand-in for the radio back end (daltevel service plan) and the radios' streams and logos,
 * which can't be had here; data in src/test/resources/standin/radio.json. The radio list is given
 * only to a caller that names itself (User-Agent). Each radio's
 * stream is a DASH manifest of one audio representation whose file is the audio a test put in
 * [audio] (404 until then); a radio without stream is listed without one. Logos are PNG images of
 * the radio's colour.
 */
class RadioBackend(private val data: JsonObject = DataFile.load("radio.json")) : Backend {

    /** The audio files served to the players, by file name (written by the tests). */
    val audio: MutableMap<String, ByteArray> = ConcurrentHashMap()

    private lateinit var baseUrl: String

    fun radios(): List<JsonObject> = data.array("radios").objects()

    override fun install(server: StandInServer) {
        baseUrl = server.baseUrl
        server.get("daltevel-service-plan/public/v1/radios") { list(it) }
        server.get("radio/{id}/manifest.mpd") { manifest(it) }
        server.get("radio/{id}/{file}") { file(it) }
        server.get("radio-logos/{file}") { logo(it) }
    }

    private fun list(request: Request): Response {
        if (request.header("user-agent").isNullOrBlank()) {
            return Response.json(JsonObject().apply {
                addProperty("appExceptionId", "radio_bad_request")
                addProperty("internalCode", "MISSING_USER_AGENT")
                addProperty("userCode", "RADIO-400")
                addProperty("userMessage", "The application is not identified")
            }, 400)
        }
        val list = JsonArray()
        radios().forEach { radio ->
            val id = radio.string("id")
            list.add(JsonObject().apply {
                addProperty("id", id)
                addProperty("name", radio.string("name"))
                addProperty("description", radio.string("description"))
                addProperty("position", radio.get("position").asInt)
                add("logo", JsonObject().apply { addProperty("url", "$baseUrl/radio-logos/$id.png") })
                if (radio.get("noStream")?.asBoolean != true) {
                    add("stream", JsonObject().apply { addProperty("url", "$baseUrl/radio/$id/manifest.mpd") })
                }
            })
        }
        return Response.json(JsonObject().apply { add("radios", list) })
    }

    private fun radio(id: String) = radios().firstOrNull { it.string("id") == id && it.get("noStream")?.asBoolean != true }

    private fun manifest(request: Request): Response {
        val radio = radio(request.param("id")) ?: return Response.notFound("no stream for ${request.param("id")}")
        // One static period of one minute, one AAC audio representation in a single file.
        val mpd = """<?xml version="1.0" encoding="UTF-8"?>
<MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" mediaPresentationDuration="PT60S" minBufferTime="PT2S" profiles="urn:mpeg:dash:profile:isoff-on-demand:2011">
  <Period id="0" duration="PT60S">
    <AdaptationSet contentType="audio" mimeType="audio/mp4" lang="fr">
      <Representation id="${radio.string("id")}-audio" codecs="mp4a.40.2" bandwidth="64000" audioSamplingRate="44100">
        <BaseURL>audio.m4a</BaseURL>
        <SegmentBase indexRange="0-0"/>
      </Representation>
    </AdaptationSet>
  </Period>
</MPD>"""
        return Response(200, mpd, "application/dash+xml")
    }

    private fun file(request: Request): Response {
        radio(request.param("id")) ?: return Response.notFound("no stream for ${request.param("id")}")
        val bytes = audio[request.param("file")] ?: return Response.notFound("no audio ${request.param("file")}")
        return Response.bytes(bytes, "audio/mp4")
    }

    private fun logo(request: Request): Response {
        val id = request.param("file").removeSuffix(".png")
        val radio = radios().firstOrNull { it.string("id") == id } ?: return Response.notFound("no radio $id")
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.decode(radio.string("logoColor") ?: "#808080")
        g.fillRect(0, 0, 64, 64)
        g.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return Response.bytes(out.toByteArray(), "image/png")
    }
}
