/*
 * Holds three encrypted endpoint strings and decrypts them on demand through
 * CipherBase.decryptHex. getEndpoint maps an index to one of them and turns every failure into an
 * empty string.
 */
package app.config3

import app.crypto2.CipherBase
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

abstract class ConfigStrings : CipherBase() {

    companion object {

        private val logger: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(ConfigStrings::class.java)

        @JvmStatic
        @Throws(
            InvalidAlgorithmParameterException::class,
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            NoSuchPaddingException::class
        )
        fun decrypt(s: String): String {
            return CipherBase.decryptHex(s)
        }

        /**
         * Indices 0, 1 and 2 select a stored hex string. Any other index throws
         * IllegalArgumentException, which the catch turns into an empty string just as it does any
         * decryption failure, so callers must test for an empty result.
         */
        fun getEndpoint(i: Int): String {
            return try {
                when (i) {
                    0 -> decrypt("34A6CA1A30D5D76900CF663BFD5E9397AB69CD16529E2F1FED656DDF94139BEAFB319514BDAD6E61E3CF6618")
                    1 -> decrypt("08C099E14FF8771368A57FCFEA45FDFDBF2AE26BF996A4B56B835CED72D46E964F6942CF315804E3556C5E9AA9CA6269")
                    2 -> decrypt("A9C398D891CAAAD75FD51379F042BCFB0C6C1517921522DBFEA5509D6FF2E3ABE978FA6CF27A84894E29EE4A1C102BEF")
                    else -> throw IllegalArgumentException()
                }
            } catch (e: Exception) {
                ""
            }
        }
    }
}
