/*
 * Publishes storage statistics for the download cache directory. Each non-null total-bytes value
 * from the repository is stored and triggers a recompute on the disk executor. computeStats reads
 * the disk's total and available space through StatFs and converts the sizes to megabytes rounded
 * to one decimal place. It computes a usage percentage and posts the result to usageLiveData.
 * Because MediatorLiveData observes its sources only while it has active observers, updates stop
 * when nothing is observing usageLiveData.
 */
package app.download2

import android.net.Uri
import android.os.StatFs
import androidx.lifecycle.MediatorLiveData
import app.storage.StorageStats
import app.storage.StorageStatsSource
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.round
import org.slf4j.LoggerFactory

internal class StorageStatsMonitor(private val mediaDownloaderDataServiceImpl: DownloadRepositoryImpl): StorageStatsSource {

    override val usageLiveData: MediatorLiveData<StorageStats?> = MediatorLiveData()

    private var downloadedBytes = AtomicLong(0)


    companion object {
        private val LOG = LoggerFactory.getLogger(StorageStatsMonitor::class.java)
    }

    init {
        usageLiveData.addSource(mediaDownloaderDataServiceImpl.getTotalBytesLiveData()) { downloadedBytes ->
            if (downloadedBytes != null) {
                // Kept in an atomic because it is written on the main thread and read on the disk
                // executor.
                this.downloadedBytes.set(downloadedBytes)
                mediaDownloaderDataServiceImpl.appExecutors.diskIO.execute { triggerStatsRefresh() }
            }
        }
    }

    private fun availableBytes(path: Uri): Long {
         return try {
            // Any StatFs failure, such as a missing path, is reported as -1.
            StatFs(path.path).availableBytes
        } catch (e: Exception) {
             -1L
        }
    }
    private fun totalBytes(path: Uri): Long {
         return try {
            StatFs(path.path).totalBytes
        } catch (e: java.lang.Exception) {
             -1L
        }
    }
    private fun usedBytes(total: Long, free: Long) = total - free
    /**
     * A zero or negative total yields 0; otherwise the result is truncated, so 750 used of 1000
     * gives 75.
     */
    private fun usagePercent(total: Long, used: Long): Int =
        if (total > 0) ((used * 100) / total).toInt() else 0


    /**
     * With one decimal place the scale is 10, so 123.456 becomes 1234.56, rounds to 1235 and
     * returns 123.5.
     */
    private fun roundTo(value: Double, places: Int): Double {
        var scale = 1.0
        repeat(places) { scale *= 10 }
        return round(value * scale) / scale
    }

    private fun triggerStatsRefresh() {
        computeStats()
    }

    fun computeStats(): StorageStats {
        val path = Uri.fromFile(mediaDownloaderDataServiceImpl.cacheDir)
        val totalB = totalBytes(path)
        val freeB  = availableBytes(path)
        val usedB  = usedBytes(totalB, freeB)

        val totalMb = roundTo(totalB / (1024.0 * 1024.0), 1)
        val usedMb  = roundTo(usedB  / (1024.0 * 1024.0), 1)
        val percent = usagePercent(totalB, usedB)

        val downloadedMb = roundTo(downloadedBytes.get() / (1024.0 * 1024.0), 1)

        val stats = StorageStats(usedMb, totalMb, percent, downloadedMb)
        // postValue is used because this runs on the disk executor; the stats are also returned
        // for direct callers.
        usageLiveData.postValue(stats)
        return stats
    }
}
