package standin.auth

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import standin.Backend
import standin.StandInServer
import standin.StandInServer.Response

/**
 * A stand-in for the profile service: the lines of the account a CAS token belongs to, as user
 * profiles (version 3). An unknown token is refused.
 */
class HeimdallBackend(private val accounts: SignInAccounts) : Backend {

    override fun install(server: StandInServer) {
        server.get("public/api/v3/userProfiles") { userProfiles(it) }
    }

    private fun userProfiles(request: StandInServer.Request): Response {
        val account = accounts.accountOfToken(request.query("token"))
            ?: return Response.json(JsonObject().apply { addProperty("error", "INVALID_TOKEN") }, 401)
        val body = account.profile.deepCopy().apply {
            addProperty("ascId", account.ascId)
            add("logins", JsonArray().apply { add(account.login) })
        }
        return Response.json(body)
    }
}
