/*
 * A singleton that turns enum keys into a URL string or a password by passing hex literals to
 * CipherBase helpers. Any exception produces an empty result instead of propagating.
 */
package app.secrets

import app.crypto2.CipherBase
import org.slf4j.LoggerFactory

object SecretProvider : CipherBase() {

    private val logger = LoggerFactory.getLogger(SecretProvider::class.java)
    fun getUrl(key: UrlKey): String {
        return try {
            // The when has to cover every UrlKey, so adding a constant will not compile until it
            // gets a branch here.
            when (key) {
                UrlKey.CDN_BASE_URL -> {
                    decrypt(
                        "2B5E9B5BEDBA66FD3FDBC14A72DB94CDFFA0E224716" +
                                "D0AC4EB1EEC95068704B6717954AC5DA5DF7E7A7F7F9" +
                                "55B554220631EDE211C9A74887A"
                    )
                }
            }
        } catch (_: Exception) {
            ""
        }
    }

    /**
     * Unlike a String, a CharArray can be cleared by the caller after use. On failure, an empty
     * array is returned.
     */
    fun getPassword(key: PasswordKey): CharArray {
        return try {
            when (key) {
                PasswordKey.CDN_DATABASE_CLIENT_PASSWORD -> {
                    val raw = "F082935C14BBEF3A94FBD649E69EC3AB" +
                            "E9E27C53271A806B65B5A9A1F2E3" +
                            "80EB22132659"
                    val decrypted = decryptToCharArray(raw)
                    decrypted
                }
            }
        } catch (_: Exception) {
            CharArray(0)
        }
    }

    /**
     * The branches match on the constant itself, not on value.
     */
    enum class UrlKey(private val value: Int) {
        CDN_BASE_URL(0)
    }

    enum class PasswordKey(private val value: Int) {
        CDN_DATABASE_CLIENT_PASSWORD(0)
    }
}
