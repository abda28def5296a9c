package standin.auth

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import standin.Backend
import standin.StandInServer
import standin.StandInServer.Response
import standin.array
import standin.objects
import standin.string

/**
 * A stand-in for the CAS sign-in service: gives a token for a known login with its password
 * (HTTP Basic, in the Authorization or the secret header depending on the CAS version), refuses a
 * wrong password or a locked account with the CAS error codes, and answers the account profile of
 * a token it gave.
 */
class CasBackend(private val accounts: SignInAccounts) : Backend {

    override fun install(server: StandInServer) {
        server.get("cas/services/rest/{version}/createToken.json") { createToken(it) }
        server.get("webservices/userprofile/rest/AccountManagerAndroid/14") { userProfile(it) }
    }

    private fun casError(status: Int, code: String, message: String) = Response.json(
        JsonObject().apply {
            add("createToken", JsonObject().apply {
                addProperty("code", code)
                addProperty("message", message)
            })
        },
        status
    )

    private fun createToken(request: StandInServer.Request): Response {
        // The customer's credentials are the Basic value whose login is an account's; the other
        // header, when present, carries the application's own credentials.
        val credentials = listOf(request.header("Authorization"), request.header("secret"))
            .mapNotNull { accounts.basicCredentials(it) }
        if (credentials.isEmpty()) return Response.error(401, "missing credentials")
        val (login, password) = credentials.firstOrNull { accounts.account(it.first) != null } ?: credentials.first()
        val account = accounts.account(login)
            ?: return casError(403, "BAD_CREDENTIALS_EXCEPTION", "Unknown login or wrong password")
        if (account.locked) return casError(403, "ACCOUNT_LOCKED_EXCEPTION", "The account is locked")
        if (account.password != password) return casError(403, "BAD_CREDENTIALS_EXCEPTION", "Unknown login or wrong password")
        return Response.json(JsonObject().apply {
            add("createToken", JsonObject().apply { addProperty("token", accounts.newToken(account)) })
        })
    }

    private fun userProfile(request: StandInServer.Request): Response {
        val account = accounts.accountOfToken(request.header("casauthenticationtoken"))
            ?: return Response.error(401, "unknown token")
        val profile = account.profile
        val fixLines = JsonArray()
        profile.array("internetSubscriptions").objects().forEach { subscription ->
            subscription.array("landLines").objects().forEach { line ->
                fixLines.add(JsonObject().apply {
                    addProperty("ndi", line.string("loginRadius"))
                    addProperty("crmid", subscription.string("siebelId"))
                    addProperty("statutJoya", line.string("status"))
                })
            }
        }
        val mobileLines = JsonArray()
        profile.array("mobileLines").objects().forEach { line ->
            mobileLines.add(JsonObject().apply {
                addProperty("msisdn", line.string("msisdn"))
                addProperty("statutJoya", line.string("status"))
            })
        }
        return Response.json(JsonObject().apply {
            add("ficheAccountManagerAndroid", JsonObject().apply {
                addProperty("idAsc", account.ascId)
                add("lignesFixes", fixLines)
                add("lignesMobiles", mobileLines)
                add("logins", JsonArray().apply { add(account.login) })
            })
        })
    }
}
