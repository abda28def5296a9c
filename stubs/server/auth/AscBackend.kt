/*
 * Serves six account-security routes under one base path, each behind withApplication, which
 * answers 401 unless the Authorization header holds Basic credentials that accounts accepts. The
 * reset flow runs in order on the shared Account: generate stores a new pending code and media and
 * clears the failure count and validated flag; validate accepts the matching code once, or drops
 * the pending code on the third wrong try; reset needs codeValidated, checks each password rule's
 * regex and refuses the current or a previous password, then rotates the passwords and clears
 * codeValidated so the next reset needs a new code.
 */
package standin.auth

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import standin.Backend
import standin.StandInServer
import standin.StandInServer.Response
import standin.string

/**
 * A stand-in for the account security service: checks a login, lists the medias that can receive a
 * one-time code, sends a new code to the chosen media (kept in [SignInAccounts.sentCodes]), checks
 * the code typed back, gives the password rules and sets a new password that meets them once the
 * code has been checked. The calls carry the application's credentials (HTTP Basic).
 */
class AscBackend(private val accounts: SignInAccounts) : Backend {

    private val base = "securite-compte-mid"

    override fun install(server: StandInServer) {
        server.get("$base/login/smartphones/2.0/verification/{login}") { verifyLogin(it) }
        server.post("$base/mot-de-passe/smartphones/3.0/otp-reinitialisation/medias/{login}") { medias(it) }
        server.put("$base/mot-de-passe/smartphones/3.0/otp-reinitialisation/generation/{login}") { generate(it) }
        server.put("$base/mot-de-passe/smartphones/3.0/otp-reinitialisation/validation/{login}") { validate(it) }
        server.get("$base/mot-de-passe/smartphones/2.5/regles") { rules(it) }
        server.put("$base/mot-de-passe/smartphones/3.0/reinitialisation/{login}") { reset(it) }
    }

    private fun ascError(status: Int, code: String, message: String) = Response.json(
        JsonObject().apply {
            add("erreur", JsonObject().apply {
                addProperty("code", code)
                addProperty("message", message)
            })
        },
        status
    )

    private fun withApplication(request: StandInServer.Request, block: () -> Response): Response =
        if (accounts.basicCredentials(request.header("Authorization")) == null) {
            ascError(401, "APPELANT_NON_AUTORISE", "Missing application credentials")
        } else {
            block()
        }

    private fun known(request: StandInServer.Request): SignInAccounts.Account? = accounts.account(request.param("login"))

    private fun certificate(secure: Boolean) = JsonObject().apply {
        addProperty("nom", "REINITIALISATION_MOT_DE_PASSE")
        addProperty("securise", secure)
    }

    private fun verifyLogin(request: StandInServer.Request) = withApplication(request) {
        val account = known(request) ?: return@withApplication ascError(404, "CLIENT_INCONNU", "Unknown login")
        Response.json(JsonObject().apply {
            add("reponse", JsonObject().apply { addProperty("login", account.login) })
        })
    }

    private fun medias(request: StandInServer.Request) = withApplication(request) {
        val account = known(request) ?: return@withApplication ascError(404, "CLIENT_INCONNU", "Unknown login")
        Response.json(JsonObject().apply {
            add("reponse", JsonObject().apply {
                add("acte", certificate(true))
                add("medias", JsonArray().apply { account.medias.forEach { add(it) } })
            })
        })
    }

    private fun generate(request: StandInServer.Request) = withApplication(request) {
        val account = known(request) ?: return@withApplication ascError(404, "CLIENT_INCONNU", "Unknown login")
        val wanted = request.json().asJsonObject.getAsJsonObject("securiteActeOtp")?.string("media")
        val media = account.medias.firstOrNull { wanted == null || it.string("media") == wanted }
            ?: return@withApplication ascError(400, "MEDIA_INCONNU", "Unknown media")
        val code = accounts.newCode()
        account.pendingCode = code
        account.pendingMedia = media.string("media")
        account.failedCodeAttempts = 0
        account.codeValidated = false
        accounts.sentCodes += SignInAccounts.SentCode(account.login, media.string("media")!!, media.string("notification")!!, code)
        Response.json(JsonObject().apply {
            add("reponse", JsonObject().apply {
                add("notification", JsonObject().apply {
                    addProperty("media", media.string("media"))
                    addProperty("notification", media.string("notification"))
                    addProperty("adresse", media.string("adresse"))
                })
                add("acte", certificate(true))
            })
        })
    }

    private fun validate(request: StandInServer.Request) = withApplication(request) {
        val account = known(request) ?: return@withApplication ascError(404, "CLIENT_INCONNU", "Unknown login")
        val typed = request.json().asJsonObject.getAsJsonObject("securiteActeOtp")?.string("code")
        val expected = account.pendingCode ?: return@withApplication ascError(400, "OTP_EXPIRE", "No code was sent")
        when {
            typed == expected -> {
                account.codeValidated = true
                account.pendingCode = null
                Response.json(JsonObject().apply { add("reponse", JsonObject().apply { add("acte", certificate(true)) }) })
            }
            ++account.failedCodeAttempts >= 3 -> {
                account.pendingCode = null
                ascError(400, "NOMBRE_TENTATIVES_DEPASSE", "Too many wrong codes")
            }
            else -> ascError(400, "OTP_INVALIDE", "Wrong code")
        }
    }

    private fun rules(request: StandInServer.Request) = withApplication(request) {
        Response.json(JsonObject().apply {
            add("reponse", JsonObject().apply {
                add("regles", JsonArray().apply { accounts.passwordRules.forEach { add(it) } })
            })
        })
    }

    private fun reset(request: StandInServer.Request) = withApplication(request) {
        val account = known(request) ?: return@withApplication ascError(404, "CLIENT_INCONNU", "Unknown login")
        if (!account.codeValidated) return@withApplication ascError(403, "ACTE_SECURISE_PAR_CODE_OTP", "Check a one-time code first")
        val password = request.json().asJsonObject.string("nouveauMotDePasse")
        if (password.isNullOrEmpty()) return@withApplication ascError(400, "NOUVEAU_MOT_DE_PASSE_OBLIGATOIRE", "A new password is needed")
        accounts.passwordRules.firstOrNull { rule -> !Regex(rule.string("regex")!!).matches(password) }?.let { rule ->
            return@withApplication ascError(400, rule.string("code")!!, rule.string("message")!!)
        }
        if (password == account.password || password in account.previousPasswords) {
            return@withApplication ascError(400, "NOUVEAU_MOT_DE_PASSE_DIFFERENT_AUX_DERNIERS_MOTS_DE_PASSE", "Choose a password not used before")
        }
        account.previousPasswords += account.password
        account.password = password
        account.codeValidated = false
        Response.json(JsonObject().apply { add("reponse", JsonObject()) })
    }
}
