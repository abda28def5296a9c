package standin.privacy

import com.google.gson.JsonObject
import standin.Backend
import standin.DataFile
import standin.StandInServer
import standin.StandInServer.Request
import standin.StandInServer.Response
import standin.array
import standin.objects
import standin.string

/**
 * A stand-in for the privacy (consents) back end, which can't be had here. The lines of the data
 * file src/test/resources/standin/privacy.json, each with its account token, are asked the
 * purposes of the file: "iscgu/{number}/{canal}" answers the consent questions of a path
 * (REQUEST_OPTIN_ALL: the opt-in purposes not answered yet; REQUEST_OPTOUT: the opt-out purposes
 * not answered yet; SETTINGS and REQUEST_OPTIN_DETAILS: every purpose), each with the value the
 * line gave; "cgusigne/{number}/{canal}" records the values given, which later questions carry.
 * A line is known by its token, or by its account's login that the sign-in stand-in gave the token
 * to ([tokenLogin]). A wrong token is refused (401), a line marked incompatible gets "error.incompatible_user".
 */
class PrivacyBackend(
    private val data: JsonObject = DataFile.load("privacy.json"),
    private val tokenLogin: (String?) -> String? = { null },
) : Backend {

    /** A consent given by a line: its value and when (ms). */
    data class Given(val value: Boolean, val at: Long)

    /** The app's channel ("canal"), which the app names in each call. */
    val source: String = data.string("source")!!

    private val given = HashMap<String, MutableMap<String, Given>>()

    /** The consents a line has given so far, by purpose. */
    @Synchronized
    fun consentsOf(number: String): Map<String, Boolean> = given[number].orEmpty().mapValues { it.value.value }

    @Synchronized
    fun clear() = given.clear()

    private fun line(number: String) = data.array("lines").objects().firstOrNull { it.string("number") == number }

    private fun refuse(req: Request, number: String): Response? {
        val line = line(number) ?: return error(404, "error.unknown_user", "unknown line")
        val token = req.header("casauthenticationtoken")
        if (token != line.string("token") && (token == null || line.string("login") != tokenLogin(token))) return error(401, "error.invalid_token", "invalid token")
        if (line.get("incompatible")?.asBoolean == true) return error(403, "error.incompatible_user", "line not eligible")
        if (req.query("platform") != "smartphones") return error(400, "error.bad_request", "platform")
        if (req.param("canal") != source) return error(400, "error.bad_request", "canal")
        return null
    }

    private fun error(status: Int, code: String, message: String) =
        Response.json(mapOf("erreur" to mapOf("code" to code, "message" to message)), status)

    @Synchronized
    private fun questions(number: String, parcours: String?): Map<String, Any?> {
        val answers = given[number].orEmpty()
        val purposes = data.array("purposes").objects().filter { p ->
            val type = p.string("typeConsent")!!
            when (parcours) {
                "REQUEST_OPTIN_ALL" -> p.string("kind") == "optin" && type !in answers
                "REQUEST_OPTOUT" -> p.string("kind") == "optout" && type !in answers
                else -> true
            }
        }
        val texts = data.getAsJsonObject("texts")
        return mapOf(
            "title" to texts.string("title"),
            "header" to texts.string("header"),
            "footer" to texts.string("footer"),
            "display" to purposes.isNotEmpty(),
            "consentQuestions" to purposes.map { p ->
                val type = p.string("typeConsent")!!
                val answer = answers[type]
                mapOf(
                    "typeConsent" to type,
                    "currentValue" to (answer?.value ?: p.get("defaultValue").asBoolean),
                    "label" to p.string("label"),
                    "shortQuestion" to p.string("shortQuestion"),
                    "longQuestion" to p.string("longQuestion"),
                    "about" to p.string("about"),
                    "defaultValue" to p.get("defaultValue").asBoolean,
                    "lastModificationDate" to answer?.at?.toString(),
                    "isConsentExpired" to (answer == null),
                )
            },
        )
    }

    @Synchronized
    private fun record(number: String, body: JsonObject): Response {
        val known = data.array("purposes").objects().map { it.string("typeConsent") }.toSet()
        val consents = body.array("consents").objects()
        if (consents.any { it.string("typeConsent") !in known }) return error(400, "error.unknown_consent", "unknown consent")
        val now = System.currentTimeMillis()
        val line = given.getOrPut(number) { HashMap() }
        consents.forEach { line[it.string("typeConsent")!!] = Given(it.get("value").asBoolean, now) }
        return Response.json(mapOf("consents" to line.size))
    }

    override fun install(server: StandInServer) {
        server.get("iscgu/{number}/{canal}") { req ->
            val number = req.param("number")
            refuse(req, number) ?: Response.json(questions(number, req.query("parcours")))
        }
        server.post("cgusigne/{number}/{canal}") { req ->
            val number = req.param("number")
            refuse(req, number) ?: record(number, req.json().asJsonObject)
        }
    }
}
