package app.crypto2

/**
 * The level ciphers and the hex reader that [SecureValueCodec] calls. This build carries no
 * working implementation of them (the app's hidden values are decoded nowhere): every call throws
 * [UnsupportedOperationException], and SecureValueCodec's own fallbacks then keep a value as it
 * was given (written and read back unchanged).
 */
object CipherUtil {

    /** The seed a value is ciphered with. */
    interface KeySource {
        val key: ByteArray
    }

    private const val NOT_AVAILABLE = "value ciphers are not available in this build"

    fun decryptLevel3(seedGenerator: KeySource, data: String): String = throw UnsupportedOperationException(NOT_AVAILABLE)

    fun decryptLevel2(seedGenerator: KeySource, data: String): String = throw UnsupportedOperationException(NOT_AVAILABLE)

    fun encryptLevel3(seedGenerator: KeySource, data: ByteArray): String = throw UnsupportedOperationException(NOT_AVAILABLE)

    fun encryptLevel2(seedGenerator: KeySource, data: ByteArray): String = throw UnsupportedOperationException(NOT_AVAILABLE)

    fun decodeHex(hex: String): ByteArray = throw UnsupportedOperationException(NOT_AVAILABLE)
}
