package standin.auth

import com.google.gson.JsonObject
import standin.DataFile
import standin.array
import standin.objects
import standin.string
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

/**
 * A stand-in for the customer accounts behind the sign-in services (they can't be had here): the
 * accounts of src/test/resources/standin/auth.json with their passwords, lines and one-time code
 * medias, the CAS tokens given out, and the one-time codes sent. The CAS, password/one-time-code
 * and profile stand-ins of this folder share one instance.
 */
class SignInAccounts(data: JsonObject = DataFile.load("auth.json")) {

    class Account(
        val login: String,
        @Volatile var password: String,
        val locked: Boolean,
        val ascId: String,
        val medias: List<JsonObject>,
        val profile: JsonObject,
    ) {
        /** The one-time code last sent for a password reset, and the media it went to. */
        @Volatile var pendingCode: String? = null
        @Volatile var pendingMedia: String? = null
        @Volatile var failedCodeAttempts: Int = 0
        /** Set once the code sent has been typed back; a reset needs it. */
        @Volatile var codeValidated: Boolean = false
        val previousPasswords: MutableList<String> = mutableListOf()
    }

    /** A one-time code as it left the stand-in: to whom, by which media, and the code. */
    data class SentCode(val login: String, val media: String, val notification: String, val code: String)

    private val accounts: Map<String, Account> = data.array("accounts").objects().associate { a ->
        a.string("login")!!.lowercase() to Account(
            login = a.string("login")!!,
            password = a.string("password")!!,
            locked = a.get("locked")?.asBoolean ?: false,
            ascId = a.string("ascId")!!,
            medias = a.array("medias").objects(),
            profile = a.getAsJsonObject("profile") ?: JsonObject(),
        )
    }

    val passwordRules: List<JsonObject> = data.array("passwordRules").objects()

    private val tokens = ConcurrentHashMap<String, String>()
    private val random = SecureRandom()

    /** Every one-time code sent, in order (the SMS and e-mail outbox). */
    val sentCodes: MutableList<SentCode> = java.util.concurrent.CopyOnWriteArrayList()

    fun account(login: String?): Account? = login?.let { accounts[it.lowercase()] }

    fun accountOfToken(token: String?): Account? = token?.let { tokens[it] }?.let { account(it) }

    fun newToken(account: Account): String {
        val bytes = ByteArray(12).also(random::nextBytes)
        val token = "TGT-" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
        tokens[token] = account.login
        return token
    }

    /** The number of tokens given out for [login]. */
    fun tokenCount(login: String): Int = tokens.values.count { it.equals(login, true) }

    fun newCode(): String = (0 until 6).joinToString("") { random.nextInt(10).toString() }

    /** The last code sent to [login], as the customer would read it. */
    fun lastCodeFor(login: String): String? = sentCodes.lastOrNull { it.login.equals(login, true) }?.code

    /** The login and password of an HTTP Basic value, when it holds some. */
    fun basicCredentials(header: String?): Pair<String, String>? {
        if (header == null || !header.startsWith("Basic ")) return null
        val decoded = try {
            String(Base64.getDecoder().decode(header.removePrefix("Basic ").trim()), Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            return null
        }
        val i = decoded.indexOf(':')
        return if (i < 0) null else decoded.substring(0, i) to decoded.substring(i + 1)
    }
}
