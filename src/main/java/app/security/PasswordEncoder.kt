package app.security

import java.nio.CharBuffer
import java.nio.charset.StandardCharsets

/** Turns a database password into the key bytes SQLCipher's open helper factory takes (UTF-8). */
object PasswordEncoder {

    @JvmStatic
    fun toBytes(password: CharArray): ByteArray {
        val encoded = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password))
        val bytes = ByteArray(encoded.remaining())
        encoded.get(bytes)
        return bytes
    }
}
