/*
 * Supplies two fixed byte keys for CipherUtil. Each is built lazily by a character loop and cached
 * in a field, and each is exposed through a KeySource whose key getter calls the matching builder
 * on every read.
 */
package app.crypto2

import java.nio.charset.StandardCharsets

object KeyMaterial {
  private var digitKey: ByteArray? = null
  private var letterKey: ByteArray? = null

  private val digitSource = object : CipherUtil.KeySource {
    override val key: ByteArray get() = getDigitKey()
  }

  private val letterSource = object : CipherUtil.KeySource {
    override val key: ByteArray get() = getLetterKey()
  }

  @JvmStatic
  val digitSourceField: CipherUtil.KeySource
    get() = digitSource

  @JvmStatic
  val letterSourceField: CipherUtil.KeySource
    get() = letterSource

  // Built once from a fixed character pattern, then cached.
  @JvmStatic
  fun getDigitKey(): ByteArray {
    // The cached array itself is returned, so any write to it changes the key for later reads.
    digitKey?.let { return it }

    val keyChars = CharArray(17)
    for (i in 0..<16) {
      keyChars[i] = if (i <= 9) (57 - i).toChar() else ' '
    }
    val keyString = String(keyChars).trim { it <= ' ' }
    return keyString.toByteArray(StandardCharsets.UTF_8).also { key -> digitKey = key }
  }

  // Built once from a fixed character pattern, then cached.
  @JvmStatic
  fun getLetterKey(): ByteArray {
    letterKey?.let { cached -> return cached }

    val keyChars = CharArray(17)
    for (i in 0..<16) {
      // Every computed code here is above the space character, so the trim removes only the unset
      // seventeenth slot.
      keyChars[i] = if (i <= 5) (102 - i).toChar() else (63 - i).toChar()
    }
    val keyString = String(keyChars).trim { it <= ' ' }
    return keyString.toByteArray(StandardCharsets.UTF_8).also { key -> letterKey = key }
  }
}
