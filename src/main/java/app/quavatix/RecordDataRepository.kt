/*
 * Creates the recording repository on demand, only while the callback reports lines, and keeps it
 * for later calls. The underlying instance is built once by a lazy delegate and reused after every
 * release. Releasing clears that instance's cache and forgets the reference, so the next resolve
 * checks hasLines again.
 */
package app.quavatix

import android.content.Context
import app.data2.DataServiceConfig
import app.data2.NpvrRecordRepository
import app.record.RecordDataServiceCallback
import app.record.RecordRepository
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

class RecordDataRepository(
    context: Context,
    recordDataServiceConfig: DataServiceConfig,
    private val recordDataServiceCallback: RecordDataServiceCallback
) {

    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(RecordDataRepository::class.java)

        private fun createService(context: Context, recordServiceConfig: DataServiceConfig, recordDataRepository: RecordDataRepository) = NpvrRecordRepository(context, recordServiceConfig, recordDataRepository.recordDataServiceCallback)
    }

    private var recordDataService: RecordRepository? = null

    /**
     * Releasing never resets this lazy value, so a resolve after a release returns the same
     * instance.
     */
    private val serviceLazy = lazy { createService(context, recordDataServiceConfig, this) }

    private fun lazyService(): RecordRepository {
        return serviceLazy.value
    }

    /**
     * Returns null while the callback reports no lines, and checks again on each call until a
     * service is stored.
     */
    suspend fun resolveService(): RecordRepository? {
        if (recordDataService == null) {
            recordDataService = if (recordDataServiceCallback.hasLines()) lazyService() else null
        }
        return recordDataService
    }

    suspend fun releaseService() {
        // NonCancellable lets the cache clearing and the reset finish even if the caller is
        // cancelled.
        withContext(NonCancellable) {
            // The check avoids building the service only to clear it.
            if (serviceLazy.isInitialized()) {
                lazyService().clearCache()
            }
            recordDataService = null
        }
    }

}
