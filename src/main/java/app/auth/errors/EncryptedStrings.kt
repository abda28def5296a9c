/*
 * Holds ten ciphertexts as hex strings and returns the plaintext for an index from 0 to 9, using
 * the decrypt method inherited from CipherBase. Nothing is cached. Callers such as
 * AuthUtils.getEnvironmentValue get an empty string instead of an exception on any failure.
 */
package app.auth.errors

import app.crypto2.CipherBase
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal object EncryptedStrings : app.crypto2.CipherBase() {

    private val logger: Logger = LoggerFactory.getLogger(EncryptedStrings::class.java)

    // Values are stored encrypted and decrypted on each request; an unknown kind yields "".
    fun getValue(kind: Int): String {
        var value = ""
        // Both the IllegalArgumentException for an unknown kind and any error thrown by decrypt
        // are swallowed here, which leaves value at its initial empty string.
        try {
            when (kind) {
                0 -> value = decrypt("874D5FCDB55086855C85682286B0087C0F2DA90AD4269F5DFDCC2869A1AACB4EEE9F07")
                1 -> value = decrypt("B09F4C8461112817EF8DB332E1A42774DD33EEB861E796C3D9F02FF05F6D326286B6FDFA389718BBAA28")
                2 -> value = decrypt("4A71BE05B80EBD1C4A49E032DA7B273210C15E3E79A806E371EBBE9F56035779E70BBD43F53AD667F590F1A274A4")
                3 -> value = decrypt("81735E734F78923D10295BEB803335876AA1DF285041B69D8CFDC2FE5813FBC2E5B895102CC1AA942892")
                4 -> value = decrypt("533C56E27959A8058C3FAC09759E465BEC4587746E849D1A45878FE8666C20C8A847BA769D92ABCB9E5CA84F80E3AF6AB14211")
                5 -> value = decrypt("BE4840C5137A29783EA5EB3EC22C6B38E36A1A32D9D3B20AC8086B8396318DEBA6E3AF931B")
                6 -> value = decrypt("3AEA46C01DBF4AB82E0A491DB249D65029F1E258DF99306A1AC8893FBE3C529697C16CDC03518081AC679FD1033A4BDF26521EEDDB835C10F790D5")
                7 -> value = decrypt("A505B51ADEF0A8EB4F62BF963527C57063E1DAF1CF29E9F52F0AC572A213C831F8BF26ABE041F471F5E03583273E595895F21DB8CD92E67CDF6F68D8BF8B9E5E")
                8 -> value = decrypt("3A5EA8DFB33EDA345CD4DCB1580DA82B68CB5361E8FA01700303BA5386C1ABED31A2BBE7A354D2E5FB81C5D17F7DFCBD31E2929A343BF1")
                9 -> value = decrypt("E367AC7A7AF0479884792F5C5FC1CBAE720224D45379AEC3081D4378911CD95BD817568D36E69BA1F1B908DC0F743EC77FFD72F383DDD8")
                else -> throw IllegalArgumentException()
            }
        } catch (e: Exception) {
        }
        // Callers cannot tell a failed decryption from a value that decrypts to an empty string.
        return value
    }
}
