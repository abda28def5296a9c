package standin.tvi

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
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A stand-in for the paid TV options back ends (option catalogue, cart, subscriptions and the
 * security service's one-time codes), which can't be had here; data in
 * src/test/resources/standin/tvi.json. An account is found by its CAS token and must own the line
 * the call names. The catalogue offers the options the account has not subscribed (adult ones only
 * when asked for); an account that is not eligible is refused. Asking whether the line is secured
 * sends a new one-time code to the account's number ([sentCodes]); the cart subscribes an option
 * only once, and an option that goes through the checkout on a secured line only with the last
 * code sent, which it then spends. A
 * subscription is recorded and the option is then listed among the line's subscribed options.
 */
class TviBackend(
    private val data: JsonObject = DataFile.load("tvi.json"),
    /** The login a sign-in token belongs to (the sign-in stand-in's tokens), for accounts named by login. */
    private val tokenLogin: (String?) -> String? = { null },
) : Backend {

    /** A one-time code as it left the stand-in: to which number, and the code. */
    data class SentCode(val msisdn: String, val code: String)

    private class Account(val json: JsonObject) {
        val token = json.string("token")
        val login = json.string("login")
        val landline: JsonObject? = json.getAsJsonObject("landline")
        val mobile: String? = json.string("mobile")
        val otpMsisdn: String = json.string("otpMsisdn") ?: mobile ?: ""
        val secured = json.get("secured").asBoolean
        val eligible = json.get("eligibleAro").asBoolean
        val subscribed: MutableList<String> = CopyOnWriteArrayList(json.array("subscribed").map { it.asString })
        @Volatile var pendingCode: String? = null
        val lineId: String get() = mobile ?: landline!!.string("siebelId")!!
    }

    /** The partner id the back end knows the app by (the app reads it from its settings: file "tvi", key "partner_id"). */
    val partnerId: String = data.string("partnerId")!!
    private val accounts = data.array("accounts").objects().map(::Account)
    private val options: Map<String, JsonObject> = data.array("options").objects().associateBy { it.string("id")!! }
    private val random = SecureRandom()

    /** Every one-time code sent, in order (the SMS outbox). */
    val sentCodes: MutableList<SentCode> = CopyOnWriteArrayList()

    /** The subscriptions made through the cart: option id to the offer code chosen. */
    val subscriptions: MutableMap<String, String> = ConcurrentHashMap()

    override fun install(server: StandInServer) {
        server.get("service-option/api/rest/v1/catalogs/active") { catalog(it) }
        server.get("service-option/api/rest/v1/option/{optionId}") { option(it) }
        server.get("service-option/api/rest/v2/options") { optionsOf(it) }
        server.get("service-parc/webservices/parc/v2/TVI/parc") { parc(it) }
        server.get("services-securite/rest/1.0/checkUrl/{id}") { checkUrl(it) }
        server.get("service-cart/api/rest/v3/TVI/GP/aro/buildAndCheck") { buildAndCheck(it) }
    }

    /** The options the account of [token] has subscribed (option ids). */
    fun subscribedOptions(token: String): List<String> = accountOf(token)!!.subscribed.toList()

    /** The account holding [token], or the one whose login the sign-in stand-in gave it to. */
    private fun accountOf(token: String?): Account? {
        if (token == null) return null
        val login = tokenLogin(token)
        return accounts.firstOrNull { it.token == token || (login != null && it.login.equals(login, ignoreCase = true)) }
    }

    private fun errors(status: Int, code: String, message: String) = Response.json(JsonObject().apply {
        add("errors", JsonArray().apply { add(JsonObject().apply { addProperty("code", code); addProperty("message", message) }) })
    }, status)

    /** The account of the call's token, when it owns the line the call names; else the refusal. */
    private fun caller(request: Request, needsPartner: Boolean = true): Pair<Account?, Response?> {
        val account = accountOf(request.header("casauthenticationtoken"))
            ?: return null to errors(401, "invalidToken", "Unknown or expired token")
        val ownsLine = when (request.query("environment")) {
            "FIXE" -> account.landline != null &&
                account.landline.string("loginRadius") == request.query("loginRadius") &&
                (request.query("idSiebel") == null || account.landline.string("siebelId") == request.query("idSiebel"))
            "MOBILE" -> account.mobile != null && account.mobile == request.query("line")
            else -> false
        }
        if (!ownsLine) return null to errors(403, "lineNotOwned", "The line is not the account's")
        if (request.query("operator").isNullOrEmpty()) return null to errors(400, "missingOperator", "operator is required")
        if (needsPartner && request.query("partnerId") != partnerId) return null to errors(403, "unknownPartner", "Unknown partner")
        return account to null
    }

    private fun offered(account: Account, request: Request): List<JsonObject> {
        val adult = request.query("adultContentSupported") == "true"
        return options.values.filter { it.string("id") !in account.subscribed && (adult || it.get("adultContent")?.asBoolean != true) }
    }

    private fun wrapped(data: Any?) = Response.json(JsonObject().apply {
        addProperty("id", "resp-" + System.nanoTime())
        addProperty("state", "OK")
        add("data", Response.gson.toJsonTree(data))
    })

    private fun catalog(request: Request): Response {
        val (account, refusal) = caller(request)
        if (account == null) return refusal!!
        if (!account.eligible) return errors(403, "notEligibleAroError", "The line can't subscribe options here")
        val offered = offered(account, request).associateBy { it.string("id")!! }
        val catalog = data.getAsJsonObject("catalog").deepCopy()
        catalog.array("surCategories").objects().forEach { sur ->
            sur.array("categories").objects().forEach { category ->
                val list = JsonArray()
                category.array("options").forEach { id -> offered[id.asString]?.let { list.add(it) } }
                category.add("options", list)
            }
        }
        return wrapped(catalog)
    }

    private fun option(request: Request): Response {
        val (account, refusal) = caller(request)
        if (account == null) return refusal!!
        if (!account.eligible) return errors(403, "notEligibleAroError", "The line can't subscribe options here")
        val option = offered(account, request).firstOrNull { it.string("id") == request.param("optionId") }
            ?: return errors(404, "optionNotFound", "No such option for this line")
        return wrapped(option)
    }

    private fun optionsOf(request: Request): Response {
        val epgId = request.query("epgId")
        val siCode = request.query("siCodes")
        val (account, refusal) = caller(request, needsPartner = siCode == null)
        if (account == null) return refusal!!
        if (!account.eligible) return errors(403, "notEligibleAroError", "The line can't subscribe options here")
        val bouquets = offered(account, request).filter { option ->
            (epgId != null && option.array("channels").objects().any { it.string("epgId") == epgId }) ||
                (siCode != null && option.array("siCodes").objects().any { it.string("siCode") == siCode })
        }
        val content = siCode?.let { code -> options.values.flatMap { it.array("siCodes").objects() }.firstOrNull { it.string("siCode") == code } }
        return wrapped(JsonObject().apply {
            add("bouquets", Response.gson.toJsonTree(bouquets))
            add("siCodeContent", content)
        })
    }

    private fun parc(request: Request): Response {
        val (account, refusal) = caller(request)
        if (account == null) return refusal!!
        val list = JsonArray()
        account.subscribed.forEach { id ->
            val option = options[id] ?: return@forEach
            list.add(JsonObject().apply {
                addProperty("code", id)
                addProperty("name", option.string("name"))
                addProperty("smallPicUrl", option.string("smallPicUrl"))
                // A subscription made here is active at once.
                addProperty("status", "ACTIVE")
                addProperty("activationStatus", if (option.array("siCodes").size() > 0) "TO_BE_ACTIVATED" else "ACTIVATED")
                addProperty("activationUrl", option.array("siCodes").objects().firstOrNull()?.string("activationUrl"))
            })
        }
        return Response.json(JsonObject().apply {
            addProperty("idResponse", "parc-" + account.lineId)
            addProperty("eliAro", account.eligible)
            addProperty("numberOfOptions", list.size())
            add("pillars", JsonArray().apply {
                add(JsonObject().apply { addProperty("code", "OPTIONS"); addProperty("label", "Options"); add("options", list) })
            })
        })
    }

    private fun checkUrl(request: Request): Response {
        val account = accountOf(request.header("casauthenticationtoken"))
            ?: return Response.error(401, "invalidToken")
        if (account.lineId != request.param("id")) return Response.notFound("no line ${request.param("id")} for this account")
        if (request.query("typeActe") != "TVI") return Response.error(400, "typeActe")
        if (account.secured && account.otpMsisdn.isNotEmpty()) {
            val code = (random.nextInt(900_000) + 100_000).toString()
            account.pendingCode = code
            sentCodes += SentCode(account.otpMsisdn, code)
        }
        return Response.json(JsonObject().apply {
            addProperty("codeRetour", 0)
            addProperty("secured", account.secured)
            addProperty("line", account.otpMsisdn)
        })
    }

    private fun buildAndCheck(request: Request): Response {
        val (account, refusal) = caller(request)
        if (account == null) return refusal!!
        if (request.query("act") != "ADD_OPTION") return errors(400, "unknownAct", "Unknown act")
        if (!account.eligible) return errors(403, "notEligibleAroError", "The line can't subscribe options here")
        val code = request.query("option")
        val option = options.values.firstOrNull { o ->
            o.array("optionChoices").objects().any { it.string("code") == code } || o.array("codes").any { it.asString == code }
        } ?: return errors(404, "optionNotFound", "No such option")
        val id = option.string("id")!!
        if (id in account.subscribed) return errors(409, "optionAlreadySubscribed", "The option is already subscribed")
        // A secured line confirms with a code the options that go through the checkout.
        if (account.secured && option.get("forceToCheckout")?.asBoolean == true) {
            val pending = account.pendingCode
            if (pending == null || pending != request.header("otpCode")) {
                return Response.json(JsonObject().apply { addProperty("error", "API_FRONT: invalid otp code") }, 401)
            }
            account.pendingCode = null
        }
        account.subscribed += id
        subscriptions[id] = code!!
        return Response.json(JsonObject().apply { addProperty("status", "OK") })
    }
}
