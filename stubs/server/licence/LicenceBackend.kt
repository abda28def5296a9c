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
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A stand-in for the licence server (Asgard's Widevine licences), which can't be had here. Every key
 * request (a POST to /licence/widevine with the device's challenge as body and the app's CustomData
 * header, key=value pairs joined by '&': deviceId, entitlementId, type, tokenSSO...) is recorded and
 * answered from the account and its entitlements: refused with the service's error body (status,
 * errorCode, errorDetails with the appExceptionId) CUSTOM_DATA_MISSING without custom data,
 * HEIMDALL_TOKEN_EXPIRED for a token that no account of src/test/resources/standin/licence.json
 * holds (by the token, or by the login the sign-in stand-in gave it to), ENTITLEMENT_NOT_FOUND for an
 * entitlement that is not one in force of the account's lines, MAX_DEVICE_REACHED for a device beyond
 * the account's maxDevices that hold a licence; otherwise the licence is granted (the challenge
 * answered: the host's Widevine module takes it as it is).
 */
class LicenceBackend(
    private val data: JsonObject = DataFile.load("licence.json"),
    /** The login a sign-in token belongs to (the sign-in stand-in's tokens). */
    private val tokenLogin: (String?) -> String? = { null },
    /** The entitlements in force of a login's lines (the transaction stand-in's rentals and purchases). */
    private val entitlements: (String?) -> Collection<String> = { emptyList() },
) : Backend {

    /** The key requests received: their custom data, as pairs. */
    val requests: MutableList<Map<String, String>> = CopyOnWriteArrayList()

    /** The devices granted a licence, by the account's login. */
    private val devices = ConcurrentHashMap<String, MutableSet<String>>()

    override fun install(server: StandInServer) {
        server.post("/licence/widevine") { request -> answer(request) }
    }

    private fun answer(request: Request): Response {
        val customData = request.header("CustomData")?.split(',')?.first()
            ?: return refuse(400, "ASGWV0001", "CUSTOM_DATA_MISSING")
        val fields = customData.split('&').mapNotNull { pair ->
            pair.indexOf('=').takeIf { it > 0 }?.let { pair.substring(0, it) to pair.substring(it + 1) }
        }.toMap()
        requests += fields
        val login = tokenLogin(fields["tokenSSO"])
        val account = data.array("accounts").objects().firstOrNull { it.string("token") == fields["tokenSSO"] || (login != null && it.string("login") == login) }
            ?: return refuse(403, "ASGWV0011", "HEIMDALL_TOKEN_EXPIRED")
        if (login == null || fields["entitlementId"] !in entitlements(login)) return refuse(403, "ASGWV0021", "ENTITLEMENT_NOT_FOUND")
        val granted = devices.getOrPut(login) { ConcurrentHashMap.newKeySet() }
        val device = fields["deviceId"] ?: ""
        if (device !in granted && granted.size >= (account.get("maxDevices")?.asInt ?: Int.MAX_VALUE)) return refuse(403, "ASGWV0031", "MAX_DEVICE_REACHED")
        granted += device
        return Response.bytes(request.body.toByteArray(), "application/octet-stream")
    }

    private fun refuse(status: Int, errorCode: String, appExceptionId: String): Response {
        val gson = Gson()
        val internal = gson.toJson(mapOf("appExceptionId" to appExceptionId, "userCode" to appExceptionId))
        val details = gson.toJson(mapOf("internalErrorName" to appExceptionId, "internalMessage" to internal))
        return Response.json(mapOf("status" to status.toString(), "errorCode" to errorCode, "errorDetails" to details), status)
    }
}
