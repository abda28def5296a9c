package app.crypto2

/**
 * Base of the helpers that keep the app's own strings (endpoints, keys, passwords) only in hidden
 * form and hand them out by index: SecretProvider, ConfigValues, EncryptedStrings, SecureStrings,
 * ConfigStrings, Crypto, RemoteStrings, ObfuscatedStrings, StringTable.
 *
 * This build decodes none of those values and has no decoder for them: every call below throws
 * [UnsupportedOperationException]. Each helper already turns a failed decode into "" (or an empty
 * array), so a value read through it is "not available"; a job needing such a value takes it at
 * run time from the app's own configuration instead.
 */
abstract class CipherBase {

    companion object {

        private const val NOT_DECODED = "hidden values are not decoded in this build"

        @JvmStatic
        fun decrypt(hidden: String): String = throw UnsupportedOperationException(NOT_DECODED)

        @JvmStatic
        fun decode(hidden: String): String = throw UnsupportedOperationException(NOT_DECODED)

        @JvmStatic
        fun decryptHex(hidden: String): String = throw UnsupportedOperationException(NOT_DECODED)

        @JvmStatic
        fun decryptString(hidden: String?): String = throw UnsupportedOperationException(NOT_DECODED)

        @JvmStatic
        fun deobfuscateStatic(hidden: String): String = throw UnsupportedOperationException(NOT_DECODED)

        @JvmStatic
        fun decryptToChars(hidden: String): CharArray = throw UnsupportedOperationException(NOT_DECODED)

        @JvmStatic
        fun decryptToCharArray(hidden: String): CharArray = throw UnsupportedOperationException(NOT_DECODED)
    }
}
