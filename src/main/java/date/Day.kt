package date

import com.bumptech.glide.load.Key
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * A day number (days since the epoch, UTC) used as an image cache signature: cached images are
 * keyed by the day they were loaded, so they are fetched again once a day.
 */
class Day(val days: Long) : Key {

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ByteBuffer.allocate(Long.SIZE_BYTES).putLong(days).array())
    }

    override fun equals(other: Any?): Boolean = other is Day && other.days == days

    override fun hashCode(): Int = days.hashCode()

    override fun toString(): String = "Day(days=$days)"
}
