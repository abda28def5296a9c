package app.storage

/**
 * The use of the storage that holds the downloads, in megabytes: used and total space of the
 * volume, the used share in percent, and the space the app's downloads take.
 */
data class StorageStats(
    val usedSize: Double,
    val totalSize: Double,
    val percent: Int,
    val appSize: Double,
)
