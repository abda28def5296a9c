package program

/**
 * A row of the live database's last_update table: when a feature's data (channels, EPG version,
 * EPG database) was last stored, and under which version.
 */
data class CacheEntry(
    val feature: String,
    val version: String,
    val lastUpdate: Long
)
