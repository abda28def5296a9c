/*
 * Maps a small integer index to a string produced at call time by CipherBase.decrypt from a fixed
 * literal.
 */
package app.util

import app.crypto2.CipherBase

abstract class SecureStrings : CipherBase() {
    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(SecureStrings::class.java)

        // Returns an empty string when the index is unknown or decryption fails.
        fun getValue(hash: Int): String {
            var str = ""
            try {
                // Each of indexes 0, 1 and 2 has one literal. Any other index throws
                // IllegalArgumentException, which the catch swallows just like a decrypt failure,
                // so str keeps its initial value.
                str = when (hash) {
                    0 -> CipherBase.decrypt("65576653711B544FEE78A273C04C675A9E4BE401A949E102F887F67C169A27386036ACA10CC46AC6DB1FE2E85293A36A27D083FF5BB12D")
                    1 -> CipherBase.decrypt("BF5FDE2F2B07753BC7E581933315059FB9AD5711D6344420BC9C9DBA2CB3F0D636ADA1E5DDFDAF4AD03365FE6D53C47D5515CEDB3431E93D1599CA")
                    2 -> CipherBase.decrypt("8B0D9963ED934676929504A8B842B96425C2AA2A5EA6E89FEDC853C783C266AF2FCDF4A0423978829B00CEDE9ABA6BF16060CC57A14519131271A7")
                    else -> throw IllegalArgumentException()
                }
            } catch (e: Exception) {
            }
            return str
        }
    }
}
