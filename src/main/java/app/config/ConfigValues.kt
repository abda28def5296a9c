/*
 * Supplies configuration strings and one character-array secret by decrypting fixed hex-encoded
 * ciphertexts with decrypt and decryptToChars, which are inherited from CipherBase. Each enum
 * constant selects exactly one ciphertext in an exhaustive when. Any exception during decryption
 * becomes an empty result instead of being propagated.
 */
package app.config

import app.crypto2.CipherBase
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object ConfigValues : CipherBase() {
    private val logger: Logger = LoggerFactory.getLogger(ConfigValues::class.java)

    /**
     * Decrypts on every call, and nothing is cached. Callers get an empty string when decryption
     * throws, so they must treat an empty result as a missing value.
     */
    fun getValue(key: Key): String {
        return try {
            when (key) {
                Key.UOPT -> decrypt("41D35FE88F7EE26AACC9C1BE4F01F00B30907826D1E6AAFCE57AF159B9520B5CA828CA2AE76CA5B34772B62448BEE40D084CF831CEB1BA88D6C2347288C04AB8ECFA0C5FEC2AB5CA2353F6")
                Key.UOPT2 -> decrypt("163AC91BAA65DCC2C15B6F0F9E52AB19FF312D5735F4769D8B66DB8822C1D3B468FCE73A1362305C8F262E17FAB6DF30BB18E20CA21DD40A074E054D69224615B9376A3FF028D1148555DE")
                Key.RBP -> decrypt("F280F9BB50B8F9783E35E78E5456CF08BC06A9D7D2E91D8715C99F474C6902B4C76186DD7F5E89F8EBD98C8BF260F9C8D52191659C7548843D4AB7D4E6BE8E04BD0031ED93AA3F2AFD677CA20886FE775CE68194A17D1C4518A5")
                Key.PRIVACY_POLICY_URL_DEF -> decrypt("370BBEC72986CC4B454A51AACCCBF6AF3FDB2AFBA0975A9857881AD8492244AC5EBD7E9E85F67A6C5E62A75B2E4021A41B2EB7C5E9AC01565FFA482FDB44B2A3")
                Key.VENDOR_LIST_URL_DEF -> decrypt("BB23AFAA5757BEC9920ED3AB80F31AAC95508F59B8AB6BFADB0690E46FBADAF91301D078B2F359B627224D01")
            }
        } catch (ex: Exception) {
            ""
        }
    }

    /**
     * Returns the secret as a CharArray, which the caller then holds. On any exception it returns
     * a zero-length array instead.
     */
    fun getCharValue(key: CharKey): CharArray {
        return try {
            when (key) {
                CharKey.SUN_DATABASE_CLIENT_PASSWORD -> decryptToChars("F0B8441317E35E55B9C34B00A2D2753D2827569FCC64835C48CDC0E2F3DBE75D40CA1C21")
            }
        } catch (ex: Exception) {
            CharArray(0)
        }
    }

    /**
     * The Int that each constant carries equals its declaration position, 0 through 4.
     */
    enum class Key(private val value: Int) {
        UOPT(0),
        UOPT2(1),
        RBP(2),
        PRIVACY_POLICY_URL_DEF(3),
        VENDOR_LIST_URL_DEF(4);
    }

    enum class CharKey(private val value: Int) {
        SUN_DATABASE_CLIENT_PASSWORD(0);
    }
}
