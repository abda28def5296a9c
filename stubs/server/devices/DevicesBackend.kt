package standin.devices

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import standin.Backend
import standin.DataFile
import standin.StandInServer
import standin.StandInServer.Response
import standin.array
import standin.objects
import standin.string
import java.util.concurrent.ConcurrentHashMap

/**
 * A stand-in for the devices back end: the devices of each account, found by the account's
 * token or by its login that the sign-in stand-in gave the token to ([tokenLogin]), from
 * src/test/resources/standin/devices.json. Listing needs a known token; a deleted
 * device is gone from the account's list. The app reaches it through the base URL of its
 * AsgardDeviceDataServiceConfig.
 */
class DevicesBackend(
    data: JsonObject = DataFile.load("devices.json"),
    private val tokenLogin: (String?) -> String? = { null },
) : Backend {

    private class Account(val ascId: String, val devices: MutableList<JsonObject>, val login: String?)

    private val accounts: MutableMap<String, Account> = ConcurrentHashMap<String, Account>().apply {
        data.array("accounts").objects().forEach { account ->
            put(account.string("token")!!, Account(account.string("ascId")!!, account.array("devices").objects().toMutableList(), account.string("login")))
        }
    }

    /** The ids of the devices of the account with [token], in order. */
    fun deviceIds(token: String): List<String> = accountOf(token)?.devices?.map { it.string("deviceId")!! } ?: emptyList()

    private fun accountOf(token: String?): Account? = accounts[token ?: ""]
        ?: tokenLogin(token)?.let { login -> accounts.values.firstOrNull { it.login.equals(login, ignoreCase = true) } }

    override fun install(server: StandInServer) {
        server.get("asgard-domain/public/listDevice") { list(it) }
        server.post("asgard-domain/public/deleteDevice") { delete(it) }
    }

    private fun error(status: Int, internalName: String, userCode: String, message: String) = Response.json(
        JsonObject().apply {
            addProperty("internalErrorName", internalName)
            addProperty("internalMessage", message)
            addProperty("userErrorCode", userCode)
            addProperty("userMessage", message)
        },
        status
    )

    private fun list(request: StandInServer.Request): Response {
        val account = accountOf(request.query("token")) ?: return error(401, "INVALID_TOKEN", "401", "Unknown token")
        return Response.json(synchronized(account) { JsonArray().apply { account.devices.forEach { add(it) } } })
    }

    private fun delete(request: StandInServer.Request): Response {
        val body = request.json().asJsonObject
        val account = accountOf(body.string("token")) ?: return error(401, "INVALID_TOKEN", "401", "Unknown token")
        val deviceId = body.string("deviceId")
        val removed = synchronized(account) { account.devices.removeIf { it.string("deviceId") == deviceId } }
        return if (removed) {
            Response.json(JsonObject().apply { addProperty("ascId", account.ascId) })
        } else {
            error(404, "DEVICE_NOT_FOUND", "404", "Unknown device")
        }
    }
}
