package standin.licence

import com.google.gson.Gson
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
 * A stand-in for the licence server (Asgard's Widevine licences), which can't be had here. A key
 * request is a POST to /licence/widevine with the device's challenge as body and the app's
 * CustomData header (key=value pairs joined by '&': deviceId, entitlementId, type, tokenSSO...).
 * The licence is granted only when the token belongs to an account of the data file
 * src/test/resources/standin/licence.json and that account is entitled to the entitlement asked
 * for, and within the account's device limit; the licence returned names the entitlement and the
 * device and echoes the challenge. A refusal has the service's error body (status, errorCode,
 * errorDetails with the appExceptionId): HEIMDALL_TOKEN_EXPIRED, ENTITLEMENT_NOT_FOUND,
 * MAX_DEVICE_REACHED, CUSTOM_DATA_MISSING.
 */
class LicenceBackend(private val data: JsonObject = DataFile.load("licence.json")) : Backend {

    /** The key requests received: their custom data, as pairs. */
    val requests: MutableList<Map<String, String>> = CopyOnWriteArrayList()

    /** The devices each account got a licence on. */
    private val devices = HashMap<String, MutableSet<String>>()

    override fun install(server: StandInServer) {
        server.post("/licence/widevine") { request -> answer(request) }
    }

    @Synchronized
    private fun answer(request: Request): Response {
        val customData = request.header("CustomData")?.split(',')?.first()
            ?: return refuse(400, "ASGWV0001", "CUSTOM_DATA_MISSING")
        val fields = customData.split('&').mapNotNull { pair ->
            pair.indexOf('=').takeIf { it > 0 }?.let { pair.substring(0, it) to pair.substring(it + 1) }
        }.toMap()
        requests += fields
        val account = data.array("accounts").objects().firstOrNull { it.string("token") == fields["tokenSSO"] }
            ?: return refuse(403, "ASGWV0011", "HEIMDALL_TOKEN_EXPIRED")
        val entitlement = fields["entitlementId"]
        if (entitlement == null || account.array("entitlements").none { it.asString == entitlement }) {
            return refuse(403, "ASGWV0021", "ENTITLEMENT_NOT_FOUND")
        }
        val device = fields["deviceId"] ?: ""
        val used = devices.getOrPut(account.string("token")!!) { HashSet() }
        if (device !in used && used.size >= account.get("maxDevices").asInt) {
            return refuse(403, "ASGWV0031", "MAX_DEVICE_REACHED")
        }
        used += device
        val licence = "LICENCE entitlement=$entitlement device=$device challenge=".toByteArray() + request.body.toByteArray()
        return Response.bytes(licence, "application/octet-stream")
    }

    private fun refuse(status: Int, errorCode: String, appExceptionId: String): Response {
        val gson = Gson()
        val internal = gson.toJson(mapOf("appExceptionId" to appExceptionId, "userCode" to appExceptionId))
        val details = gson.toJson(mapOf("internalErrorName" to appExceptionId, "internalMessage" to internal))
        return Response.json(mapOf("status" to status.toString(), "errorCode" to errorCode, "errorDetails" to details), status)
    }
}
