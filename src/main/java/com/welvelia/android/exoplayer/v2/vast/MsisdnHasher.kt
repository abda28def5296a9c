package com.welvelia.android.exoplayer.v2.vast

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Object class to hash an MSISDN (Mobile Subscriber Integrated Services Digital Network Number)
 * with SHA-256.
 */
object MsisdnHasher {

    private val LOG: Logger = LoggerFactory.getLogger(MsisdnHasher::class.java)

    fun hashMsisdn(msisdn: String): String {
        // Lowercased first so inputs differing only in letter case give the same hash;
        // toByteArray() encodes as UTF-8.
        val bytes = msisdn.lowercase().toByteArray()
        // If SHA-256 is unavailable, "anonymous" is returned instead of throwing.
        return try {
            val md = MessageDigest.getInstance("SHA-256")
            // Each byte becomes two lowercase hex digits, so the 32-byte digest gives 64
            // characters.
            md.digest(bytes).fold("") { str, it -> str + "%02x".format(it) }
        } catch (e: NoSuchAlgorithmException) {
            "anonymous"
        }
    }
}
