package app.storage

import androidx.lifecycle.LiveData

/**
 * Publishes the storage use of the downloads (see app.download2.StorageStatsMonitor).
 */
interface StorageStatsSource {
    val usageLiveData: LiveData<StorageStats?>
}
