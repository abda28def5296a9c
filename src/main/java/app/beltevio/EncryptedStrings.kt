/*
 * Maps a key index to a key string by passing one of two fixed encrypted strings to decrypt.
 */
package app.beltevio

import app.crypto2.CipherBase
import org.slf4j.LoggerFactory

abstract class EncryptedStrings : CipherBase() {
    companion object {
        private val LOG = LoggerFactory.getLogger(EncryptedStrings::class.java)
        
        fun getKeyByIndex(idx: Int): String {
            var key = ""

            // Indexes other than 0 and 1, and any exception from decrypt, are caught here, so the
            // method returns its initial value instead of throwing.
            try {
                when (idx) {
                    0 -> {
                        key = decrypt("FC5333E7D821FCD74E6C9058AA3426D152FD8AEC94CA0831F9C49805297DA2C7CB470868F73D53EDB7")
                    }
                    1 -> {
                        key = decrypt("4E670AF609EEB1556ED32FF27FD4A6227750C58BE163FCE37B8AAB481D344E66517BB4621E2E3410535CEDF17C")
                    }
                    else -> {
                        throw IllegalArgumentException()
                    }
                }
            } catch(e: Exception) {

            }

            return key
        }


    }
}
