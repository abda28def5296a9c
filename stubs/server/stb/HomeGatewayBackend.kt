package stb

import standin.Backend
import standin.StandInServer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A stand-in for the home gateway (the operator's internet box), which the app asks for the hosts
 * of the local network to find the set-top boxes: GET /api/1.0/?method=lan.getHostsList answers the
 * hosts it holds, as XML (rsp stat="ok", one host element each); any other method, or a refusal the
 * test sets, gets an error (rsp stat="fail", err code and msg). Tests add and change the hosts.
 */
class HomeGatewayBackend : Backend {

    class Host(
        val name: String,
        val ip: String,
        val mac: String,
        val type: String,
        @Volatile var status: String = "online",
    )

    val hosts: MutableList<Host> = CopyOnWriteArrayList()

    /** When set (code, message), the gateway refuses the request with this error. */
    @Volatile var refusal: Pair<String, String>? = null

    override fun install(server: StandInServer) {
        server.get("/api/1.0") { request ->
            val refused = refusal ?: ("113" to "Unknown method").takeIf { request.query("method") != "lan.getHostsList" }
            val xml = if (refused == null) {
                buildString {
                    append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rsp stat=\"ok\" version=\"1.0\">\n")
                    hosts.forEach { h ->
                        append("  <host type=\"${h.type}\" name=\"${h.name}\" ip=\"${h.ip}\" mac=\"${h.mac}\" iface=\"lan1\" probe=\"0\" alive=\"0\" status=\"${h.status}\"/>\n")
                    }
                    append("</rsp>\n")
                }
            } else {
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rsp stat=\"fail\" version=\"1.0\">\n  <err code=\"${refused.first}\" msg=\"${refused.second}\"/>\n</rsp>\n"
            }
            StandInServer.Response(200, xml, "text/xml")
        }
    }
}
