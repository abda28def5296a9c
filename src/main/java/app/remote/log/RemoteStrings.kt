package app.remote.log

import app.crypto2.CipherBase
import org.slf4j.LoggerFactory

/**
 * Holds obfuscated strings that are decoded on demand.
 */
object RemoteStrings : CipherBase() {

    private val logger = LoggerFactory.getLogger(RemoteStrings::class.java)

    // Returns an empty string for an unknown id or when decoding fails
    fun getLabel(id: Int): String =
        try {
            // Only id 0 is known; any other id throws, lands in the catch and returns an empty
            // string.
            when (id) {
                0 -> {
                    deobfuscateStatic("17878B2F4D11ED7AF13EA1C68EF82A27E58A044516B24B385254760D72CB8FCE949E7D9DFCF55EBEA3DBA3FDB0A57227E897E8637EC1867DF6D852E34F41C94988")
                }
                else -> throw IllegalArgumentException()
            }
        } catch (e: Exception) {
            ""
        }
}
