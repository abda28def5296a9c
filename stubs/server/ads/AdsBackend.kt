package standin.ads

import com.google.gson.JsonObject
import standin.Backend
import standin.DataFile
import standin.StandInServer
import standin.StandInServer.Request
import standin.StandInServer.Response
import standin.array
import standin.objects
import standin.string
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A stand-in for the ad server (the app's "maagic" back end), which can't be had here. It holds the
 * ads of the data file src/test/resources/standin/ads.json (id, creative, length in seconds) and
 * the ad breaks each channel (the caid of a request) gets; an ad request (GET /maagic/ with the app's
 * query: csid, caid, vdur...) is answered with an ad response built from them: one
 * AdBreak (timeOffset "start" for a pre-roll) per break, each holding its ads as inline linear VAST
 * ads (sequence, Duration, MediaFile at the media stand-in's /media/{ad}.wav). A channel with no
 * break gets a response without AdBreak.
 */
class AdsBackend(private val data: JsonObject = DataFile.load("ads.json")) : Backend {

    /** The ad requests received (their query), in order. */
    val requests: MutableList<Map<String, String>> = CopyOnWriteArrayList()

    private val ads: Map<String, JsonObject> = data.array("ads").objects().associateBy { it.string("id")!! }

    override fun install(server: StandInServer) {
        server.get("/maagic") { request -> answer(request, server.baseUrl) }
    }

    private fun answer(request: Request, baseUrl: String): Response {
        requests += request.query
        val caid = request.query("caid") ?: ""
        val channel = data.array("channels").objects().firstOrNull { it.string("caid") == caid }
        val breaks = channel?.array("breaks")?.objects().orEmpty()
        val xml = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VMAP version=\"1.0\">\n")
        for (adBreak in breaks) {
            xml.append("  <AdBreak timeOffset=\"${adBreak.string("timeOffset")}\" breakType=\"linear\">\n")
            xml.append("    <AdSource><VASTAdData><VAST version=\"3.0\">\n")
            adBreak.array("ads").map { it.asString }.forEachIndexed { index, id ->
                val ad = ads.getValue(id)
                val seconds = ad.get("seconds").asInt
                xml.append("      <Ad id=\"$id\" sequence=\"${index + 1}\"><InLine><AdTitle>$id</AdTitle><Creatives>")
                xml.append("<Creative id=\"${ad.string("creative")}\" AdID=\"${ad.string("creative")}\"><Linear>")
                xml.append("<Duration>00:00:%02d</Duration><MediaFiles>".format(seconds))
                xml.append("<MediaFile delivery=\"progressive\" type=\"audio/wav\" width=\"640\" height=\"360\">$baseUrl/media/$id.wav</MediaFile>")
                xml.append("</MediaFiles></Linear></Creative></Creatives></InLine></Ad>\n")
            }
            xml.append("    </VAST></VASTAdData></AdSource>\n  </AdBreak>\n")
        }
        xml.append("</VMAP>\n")
        return Response(200, xml.toString(), "text/xml")
    }
}
