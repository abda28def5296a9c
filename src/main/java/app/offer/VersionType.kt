package app.offer

/**
 * The kind of an offer's version: bought for good, or rented for a time. A rental carries its
 * rental duration in seconds.
 */
sealed interface VersionType {

    data object StandardVersion : VersionType

    data class TimeLimitedVersion(val rentalDuration: Long) : VersionType {
        fun remainingSeconds(): Long = rentalDuration
    }
}
