/*
 * Wraps string values in a versioned envelope and unwraps them again. decrypt first reads a JSON
 * object with a level "v" and a payload "p", and LevelCipher applies the cipher for that level.
 * Anything else is tried as a raw hex AES value and, failing that, returned as it is. encrypt
 * builds the JSON form only for JSON tags, after raising LVL_1 to LVL_3.
 */
package app.crypto2

import org.slf4j.LoggerFactory
import org.json.JSONException
import org.json.JSONObject
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class SecureValueCodec @JvmOverloads constructor(
  private val defaultRawEncryption: EncryptionLevel = EncryptionLevel.LVL_0
) {
  enum class EncryptionType {
    UNDEFINED,
    RAW,
    JSON;

    /**
     * Type codes are multiples of ten, so a type and a level can be added into one number.
     */
    val code: Int
      get() = when (this) {
        UNDEFINED -> -1
        RAW -> 0
        JSON -> 10
      }

    companion object {
      private val LOGGER = LoggerFactory.getLogger(EncryptionType::class.java)

      // The tens digit of a combined code selects the type.
      fun fromCode(code: Int): EncryptionType? = if (code == -1) {
        UNDEFINED
      } else {
        when (code / 10) {
          0 -> RAW
          1 -> JSON
          else -> null
        }
      }
    }
  }

  enum class EncryptionLevel {
    LVL_0,
    LVL_1,
    LVL_2,
    LVL_3;

    val code: Int
      get() = when (this) {
        LVL_0 -> 0
        LVL_1 -> 1
        LVL_2 -> 2
        LVL_3 -> 3
      }

    companion object {
      private val LOGGER = LoggerFactory.getLogger(EncryptionLevel::class.java)

      fun fromCode(code: Int): EncryptionLevel? = when (code) {
        0 -> LVL_0
        1 -> LVL_1
        2 -> LVL_2
        3 -> LVL_3
        else -> null
      }
    }
  }

  class EncryptionTag @JvmOverloads constructor(
    val type: EncryptionType = EncryptionType.UNDEFINED,
    val version: EncryptionLevel = EncryptionLevel.LVL_0
  ) {
    val combinedCode: Int
      get() = type.code + version.code

    fun getCodeString(): String = combinedCode.toString()

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is EncryptionTag) return false
      return type == other.type && version == other.version
    }

    override fun hashCode(): Int = type.hashCode() * 31 + version.hashCode()

    override fun toString(): String = "Encryption(type=$type, version=$version)"

    companion object EncryptionTagFactory {
      private val LOGGER = LoggerFactory.getLogger(EncryptionTag::class.java)

      // Tens digit is the type, units digit is the version.
      fun fromCode(code: Int): EncryptionTag? {
        val type: EncryptionType? = EncryptionType.fromCode(code)
        val version: EncryptionLevel? = EncryptionLevel.fromCode(code % 10)
        // If either part is out of range, the result is null rather than a partial tag.
        if (type == null || version == null) {
          return null
        }
        return EncryptionTag(type, version)
      }
    }
  }

  interface EncryptionListener {
    fun onResult(encryption: EncryptionTag, value: String?)
    fun onError(encryption: EncryptionTag, e: Exception)
  }

  open class LevelCipher {
    /**
     * All four wrappers work the same way: null stays null, empty stays empty, and any exception
     * returns the input unchanged.
     */
    private fun decryptLevel3(seedGenerator: CipherUtil.KeySource, data: String?): String? = try {
      if (data == null) null else if (data.isEmpty()) "" else CipherUtil.decryptLevel3(seedGenerator, data)
    } catch (e: Exception) {
      data
    }

    private fun decryptLevel2(seedGenerator: CipherUtil.KeySource, data: String?): String? = try {
      if (data == null) null else if (data.isEmpty()) "" else CipherUtil.decryptLevel2(seedGenerator, data)
    } catch (e: Exception) {
      data
    }

    private fun encryptLevel3(seedGenerator: CipherUtil.KeySource, data: String?): String? = try {
      if (data == null) null else if (data.isEmpty()) "" else CipherUtil.encryptLevel3(seedGenerator, data.toByteArray(StandardCharsets.UTF_8))
    } catch (e: Exception) {
      data
    }

    private fun encryptLevel2(seedGenerator: CipherUtil.KeySource, data: String?): String? = try {
      if (data == null) null else if (data.isEmpty()) "" else CipherUtil.encryptLevel2(seedGenerator, data.toByteArray(StandardCharsets.UTF_8))
    } catch (e: Exception) {
      data
    }

    /**
     * Only LVL_1 is raised. Both encryptByLevel and encryptToJson go through this method, so the
     * default implementation never writes LVL_1.
     */
    open fun upgradeToLevel3(meta: EncryptionTag): EncryptionTag = when (meta.version) {
      EncryptionLevel.LVL_1 -> EncryptionTag(meta.type, EncryptionLevel.LVL_3)
      else -> meta
    }

    open fun decryptByLevel(encryption: EncryptionTag, seedGenerator: CipherUtil.KeySource, value: String): String? = when (encryption.version) {
      EncryptionLevel.LVL_3 -> decryptLevel3(seedGenerator, value)
      EncryptionLevel.LVL_2 -> decryptLevel2(seedGenerator, value)
      // LVL_1 is the raw hex AES form, and a failure here gives null instead of the input.
      EncryptionLevel.LVL_1 -> SecureValueCodec.decryptSafe(seedGenerator, value)
      EncryptionLevel.LVL_0 -> value
    }

    /**
     * The else branch returns null. With the default upgrade it is reached only if an override of
     * upgradeToLevel3 keeps LVL_1.
     */
    open fun encryptByLevel(encryption: EncryptionTag, seedGenerator: CipherUtil.KeySource, value: String): String? = when (upgradeToLevel3(encryption).version) {
      EncryptionLevel.LVL_3 -> encryptLevel3(seedGenerator, value)
      EncryptionLevel.LVL_2 -> encryptLevel2(seedGenerator, value)
      EncryptionLevel.LVL_0 -> value
      else -> null
    }
  }

  @JvmOverloads
  fun decrypt(seedGenerator: CipherUtil.KeySource, encrypted: String?, encryptor: LevelCipher = LevelCipher(), listener: EncryptionListener? = null): String? {
    // Null and empty input are reported as UNDEFINED and give null.
    if (encrypted.isNullOrEmpty()) {
      listener?.onResult(EncryptionTag(EncryptionType.UNDEFINED), null)
      return null
    }
    return try {
      decryptJson(seedGenerator, encrypted, encryptor, listener)
    } catch (e: JSONException) {
      // Any JSONException falls back to the raw path. That covers text that is not JSON, a missing
      // field and a "v" that is not an integer.
      decryptRaw(seedGenerator, encrypted, listener)
    }
  }

  fun decryptJson(seedGenerator: CipherUtil.KeySource, encrypted: String, encryptor: LevelCipher, listener: EncryptionListener?): String? {
    val json = JSONObject(encrypted)
    // The empty message is never read; the throw only sends the value on to decryptRaw.
    if (!json.has("v") || !json.has("p")) throw JSONException("")

    // An unknown level code falls back to LVL_0, which returns the payload unchanged.
    val version = EncryptionLevel.fromCode(json.getInt("v")) ?: EncryptionLevel.LVL_0
    val encryption = EncryptionTag(EncryptionType.JSON, version)

    val data = json.getString("p")
    val result = encryptor.decryptByLevel(encryption, seedGenerator, data)
    listener?.onResult(encryption, result)
    return result
  }

  // Values without the JSON envelope are tried as LVL_1 first and kept as they are if that fails.
  private fun decryptRaw(seedGenerator: CipherUtil.KeySource, encrypted: String?, listener: EncryptionListener?): String? {
    var level = EncryptionLevel.LVL_1
    var result = encrypted
    try {
      result = decryptWithSeed(seedGenerator, encrypted)
    } catch (e: Exception) {
      // On any failure, the tag reports LVL_0 and the input is returned unchanged.
      level = EncryptionLevel.LVL_0
    }
    val encryption = EncryptionTag(EncryptionType.RAW, level)
    listener?.onResult(encryption, result)
    return result
  }

  @JvmOverloads
  fun encrypt(seedGenerator: CipherUtil.KeySource, value: String, encryption: EncryptionTag, encryptor: LevelCipher = LevelCipher(), listener: EncryptionListener? = null): String? = when (encryption.type) {
    // Only JSON tags are encrypted; RAW and UNDEFINED tags return the value unchanged.
    EncryptionType.JSON -> encryptToJson(seedGenerator, value, encryption, encryptor, listener)
    else -> value
  }

  fun encryptToJson(seedGenerator: CipherUtil.KeySource, value: String, encryption: EncryptionTag, encryptor: LevelCipher, listener: EncryptionListener?): String {
    val json = JSONObject()
    try {
      // The upgraded level is what gets written, so a LVL_1 request is stored as v=3 and later
      // decrypted with the level-3 cipher.
      json.put("v", encryptor.upgradeToLevel3(encryption).version.code)
      // A null result leaves out "p". The field check in decryptJson then fails, so decrypt sends
      // the envelope text down the raw path.
      encryptor.encryptByLevel(encryption, seedGenerator, value)?.let { json.put("p", it) }
    } catch (e: JSONException) {
      // The listener gets the upgraded tag, which matches what was written to "v".
      listener?.onError(encryptor.upgradeToLevel3(encryption), e)
    }
    return json.toString()
  }

  companion object {
    private val log = LoggerFactory.getLogger(SecureValueCodec::class.java)

    // Repeats the seed bytes to fill a 16-byte key.
    private fun expandKey(arg: ByteArray?): ByteArray? {
      // Example: a 10-byte seed fills the key with bytes 0 to 9 and then 0 to 5. A seed longer
      // than 16 bytes is cut to its first 16. Null or empty gives null, which SecretKeySpec
      // rejects with IllegalArgumentException.
      if (arg == null || arg.size == 0) return null
      val remainder = arg.size
      val expanded = ByteArray(16)
      for (i in 0..<16) {
        expanded[i] = arg[i % remainder]
      }
      return expanded
    }

    @Throws(Exception::class)
    private fun aesDecrypt(key: ByteArray?, data: ByteArray): ByteArray {
      val aesKey = SecretKeySpec(key, "AES")
      // The bare "AES" transformation uses the provider's default mode and padding, and no IV is
      // passed.
      val decryptCipher = Cipher.getInstance("AES")
      decryptCipher.init(Cipher.DECRYPT_MODE, aesKey)
      return decryptCipher.doFinal(data)
    }

    @Throws(Exception::class)
    private fun decryptWithSeed(seedGenerator: CipherUtil.KeySource, data: String?): String {
      val key: ByteArray? = expandKey(seedGenerator.key)
      // Null data is decrypted as an empty array.
      val ciphered = data?.let { CipherUtil.decodeHex(it) } ?: ByteArray(0)
      val deciphered = aesDecrypt(key, ciphered)
      return String(deciphered, StandardCharsets.UTF_8)
    }

    fun decryptSafe(seedGenerator: CipherUtil.KeySource, encrypted: String): String? = try {
      // Empty input gives "" without touching the cipher, and any exception gives null.
      if (encrypted.isEmpty()) "" else decryptWithSeed(seedGenerator, encrypted)
    } catch (e: Exception) {
      null
    }
  }
}
