package app.crypto2

import android.util.Base64
import java.io.File
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The level ciphers and the hex reader that [SecureValueCodec] calls.
 *
 * Levels 2 and 3 (the account password the app stores) are AES-GCM under a key the app makes for
 * itself: 32 random bytes written on first use to [appKeyFile] (the app's private no-backup storage,
 * set by the account store), mixed with the value's seed (the login) and the level through
 * HMAC-SHA256, so a value stored for one login can't be read for another. Without [appKeyFile] the
 * calls throw and SecureValueCodec keeps the value as it was given.
 *
 * The level 1 reader ([decodeHex], the format of values written with the app's hidden keys) is not
 * available in this build: it throws [UnsupportedOperationException], and SecureValueCodec's own
 * fallback then keeps such a value as it was stored.
 */
object CipherUtil {

    /** The seed a value is ciphered with. */
    interface KeySource {
        val key: ByteArray
    }

    private const val NOT_AVAILABLE = "value ciphers are not available in this build"
    private const val IV_SIZE = 12
    private const val TAG_BITS = 128

    /** Where the app's own cipher key is kept; null until the account store sets it. */
    @Volatile
    var appKeyFile: File? = null

    private val random = SecureRandom()

    @Synchronized
    private fun appKey(): ByteArray {
        val file = appKeyFile ?: throw IllegalStateException("no key store for the value ciphers")
        if (file.length() == 32L) return file.readBytes()
        val key = ByteArray(32).also { random.nextBytes(it) }
        file.parentFile?.mkdirs()
        file.writeBytes(key)
        return key
    }

    private fun keyFor(seedGenerator: KeySource, level: Int): SecretKeySpec {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(appKey(), "HmacSHA256"))
        mac.update(level.toByte())
        return SecretKeySpec(mac.doFinal(seedGenerator.key), "AES")
    }

    private fun encrypt(level: Int, seedGenerator: KeySource, data: ByteArray): String {
        val iv = ByteArray(IV_SIZE).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, keyFor(seedGenerator, level), GCMParameterSpec(TAG_BITS, iv))
        return Base64.encodeToString(iv + cipher.doFinal(data), Base64.NO_WRAP)
    }

    private fun decrypt(level: Int, seedGenerator: KeySource, data: String): String {
        val bytes = Base64.decode(data, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, keyFor(seedGenerator, level), GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
        return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
    }

    fun decryptLevel3(seedGenerator: KeySource, data: String): String = decrypt(3, seedGenerator, data)

    fun decryptLevel2(seedGenerator: KeySource, data: String): String = decrypt(2, seedGenerator, data)

    fun encryptLevel3(seedGenerator: KeySource, data: ByteArray): String = encrypt(3, seedGenerator, data)

    fun encryptLevel2(seedGenerator: KeySource, data: ByteArray): String = encrypt(2, seedGenerator, data)

    fun decodeHex(hex: String): ByteArray = throw UnsupportedOperationException(NOT_AVAILABLE)
}
