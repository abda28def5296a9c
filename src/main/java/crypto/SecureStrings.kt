/*
 * Hands one of four fixed hex constants, chosen by index, to CipherBase.decryptString through
 * decrypt. The lookup method turns any failure into an empty result, so callers never see an
 * exception from it.
 */
package crypto

import app.crypto2.CipherBase
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

abstract class SecureStrings : CipherBase() {
    companion object {
        private val log: Logger = LoggerFactory.getLogger(SecureStrings::class.java)

        @JvmStatic
        @Throws(
            InvalidAlgorithmParameterException::class,
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            NoSuchPaddingException::class
        )
        /**
         * Declared as JvmStatic with Throws so that Java callers can call SecureStrings.decrypt
         * directly and catch the listed checked exceptions.
         */
        fun decrypt(s: String?): String = CipherBase.decryptString(s)

        // Returns the decrypted string for the given index, or an empty string if decryption fails
        fun lookup(k: Int): String {
            // Starts empty, so a failed call or an out-of-range index leaves an empty string as
            // the result.
            var s = ""
            try {
                // Only indexes 0 to 3 are mapped. Any other index, such as 4 or -1, throws
                // IllegalArgumentException, which the catch below absorbs, so lookup(4) returns an
                // empty string.
                s = when (k) {
                    0 -> decrypt("F7EFDCC1C62FF0F7E4C46E3FE49915A86DC518C5AEFFC09FA8FE117EB6A29D33CCEE401C00FFF185FB")
                    1 -> decrypt("56A4859B153AC50A467511A58A6F9CDD2EA07896308559B6B24D6FE177528D192EDABD1C834702FEE9BFBC5551")
                    2 -> decrypt("063801B2D8E029A26F59CF29CDC1389DE37541E771C6D72670648E627C7584DF60CB54B8E89F798177427C6AB0")
                    3 -> decrypt("A9638E7F392A9E497BEEE6B4533228264CD7C8A5C53AD54919254C0FBEB2A160859CFC216D36B6B92B6D291DD93F837215")
                    else -> throw IllegalArgumentException()
                }
            } catch (e: Exception) {
            }
            return s
        }
    }
}
