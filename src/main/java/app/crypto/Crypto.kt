/*
 * Maps a numeric secret type to the result of passing a fixed hex literal to decrypt, which comes
 * from CipherBase. Because getSecret lives in the companion, callers use it without creating an
 * instance of this abstract class. Any exception during the lookup makes it return an empty
 * string.
 */
package app.crypto

import app.crypto2.CipherBase
import org.slf4j.LoggerFactory

abstract class Crypto : CipherBase() {

    companion object {
        private val logger = LoggerFactory.getLogger(Crypto::class.java)

        /**
         * Only types 0 to 5 have a literal. Any other value throws IllegalArgumentException, which
         * the catch turns into an empty string, so getSecret(6) returns "" just like a failed
         * decrypt. Only Exception is caught, so an Error still propagates.
         */
        fun getSecret(secretType: Int): String = try {
            when (secretType) {
                0 -> decrypt("BBA0AC1B40A25943FA5AD2D9826516FFE32" +
                        "694A4303E6654B8AE9980F5D4F240E83A0613" +
                        "4586E728109096E45F")
                1 -> decrypt("96BB085AA1E4DF249F32F0660EB7B41DF6B" +
                        "540B363A2F2ECEC776D3A649992CB0397C65" +
                        "B9C9462A1CC28AD19D685FFECC1")
                2 -> decrypt("420272CE6A46304BD764F433CB2CF746946" +
                        "98FEF63BB29D2B74DC18A8CAB124E6FD2E34" +
                        "952CA365D91E34008ABB0D10E4F")
                3 -> decrypt("E626E6A1309430D2AC3D41B470A4FD2E5EE" +
                        "42BC1A253A14EA86C98A791DC7E5E9A9D5F39D" +
                        "BA4617BA23811567B413E9B0D393FCC")
                4 -> decrypt("0E2FB3A3E7DA498EE69E0D40F2793B3ACF" +
                        "7507A6E24B03F1CD79F0F774F8741DE45A950E" +
                        "E05B11BF0206257EA2424EF9A91B2FA572F7E9B5")
                5 -> decrypt("760CAD61318BB7FF6F3F758DF98B3CD35AD7353B5BF" +
                        "39DCD9F348704B682E2BB3110652A47E986E01EC" +
                        "F56E710D704C36C")
                else -> throw IllegalArgumentException()
            }
        } catch (_: Exception) {
            ""
        }
    }
}
