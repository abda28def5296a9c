/*
 * Finds out whether the device can play Widevine-protected content and reports each finding as an
 * event to the ReportListener. checkDrmSupport first runs the platform crypto-scheme query on a
 * single-thread executor with a timeout, then hands over to runInitialCheck, which calls
 * runDrmChecks. runDrmChecks opens a MediaDrm at the default level and, when that reports L1 or
 * fails, opens a second one forced to L3. Each MediaDrm has its session checked, with provisioning
 * requested between attempts. cachedResult and checkPending are plain mutable fields that change
 * across calls, and reportPlayerMismatch keeps the last seen id per security level in a key-value
 * store.
 */
package app.drm2

import android.content.Context
import android.media.MediaDrm
import android.media.NotProvisionedException
import android.os.Build
import androidx.media3.common.C
import androidx.media3.exoplayer.drm.UnsupportedDrmException
import app.client.ServiceLocator
import app.config2.ConfigurationRepository
import app.config2.ReportListener
import app.drm.DrmCheckResult
import app.drm.DrmData
import app.drm.DrmStatus
import app.drm.DrmSupport
import app.player.AppStrings
import app.player4.MediaPlayer2
import app.player4.PlayerErrorListener
import ads.tracking.PlaybackErrorListener
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.tv.v2.model.Criticality
import com.dalrera.android.tv.v2.model.MediaPlayerError
import com.welvelia.android.exoplayer.v2.drm.ws.ProvisionRepository
import org.slf4j.LoggerFactory
import java.io.Closeable
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Checks DRM support by performing Widevine crypto capability check,
 * DRM property retrieval, and provisioning if needed.
 */
class DrmChecker(
    context: Context,
    private val eventRepository: ReportListener,
    private val configurationRepository: ConfigurationRepository
) : DrmSupport {

    /**
     * Keeps the application context, so the checker does not hold on to an Activity context passed
     * in.
     */
    private val context: Context = context.applicationContext
    /**
     * Set only on the not-supported and failure paths of checkDrmSupport; results from
     * runInitialCheck are never stored here.
     */
    private var cachedResult: DrmCheckResult? = null
    /**
     * True until the first runInitialCheck, so only that first run keeps retrying sessions after a
     * NotProvisionedException.
     */
    private var checkPending = true

    // ---- Public API ----

    override suspend fun checkDrmSupport(
        initialCheckTimeout: Long,
        reportError: Boolean
    ): DrmCheckResult {
        // A cached result is returned only when reportError is true; with reportError false the
        // whole check runs again.
        cachedResult?.takeIf { reportError }?.let { return it }

        // Builder shared by the success and failure reports below; only the value set on it
        // differs.
        val event = Event.newBuilder()
            .type(context.getString(AppStrings.drm_event_type))
            .key(context.getString(AppStrings.drm_widevine_check_key))

        // A new executor per call; the finally block shuts it down on every path, including the
        // early returns.
        val executor: ExecutorService = Executors.newSingleThreadExecutor()
        val drmSupportedFuture: Future<Boolean> = executor.submit(Callable { isWidevineSupported() })
        try {
            // The timeout is in seconds, so 5 waits up to five seconds for the platform query.
            val isSupported = drmSupportedFuture.get(initialCheckTimeout, TimeUnit.SECONDS)

            eventRepository.onEvent(
                event.value(if (isSupported) context.getString(AppStrings.drm_widevine_supported) else context.getString(AppStrings.drm_widevine_not_supported)).build()
            )

            if (!isSupported) {
                return DrmCheckResult(DrmStatus.NOT_SUPPORTED).also { cachedResult = it }
            }
            // runInitialCheck runs on the caller after the timed query, so its session and
            // provisioning work has no timeout here.
            return runInitialCheck()
        } catch (e: TimeoutException) {
            // Cancels the query with interruption before the executor is shut down.
            drmSupportedFuture.cancel(true)
        } catch (e: InterruptedException) {
            // reported as a failure below
        } catch (e: ExecutionException) {
            // reported as a failure below
        } finally {
            executor.shutdownNow()
        }
        // Reached only after one of the three caught exceptions; this failure result is cached
        // like the not-supported one.
        eventRepository.onEvent(event.value(context.getString(AppStrings.drm_widevine_check_failed)).build())
        return DrmCheckResult(DrmStatus.FAILURE).also { cachedResult = it }
    }

    // ---- Checks ----

    suspend fun runInitialCheck(): DrmCheckResult {
        // The first call passes true and every later call passes false.
        val result = runDrmChecks(checkPending)
        checkPending = false
        return result
    }

    suspend fun runDrmChecks(mustQueryProvisionningServer: Boolean): DrmCheckResult {
        val drmDataList = mutableListOf<DrmData>()

        // First pass, at the device's default security level.
        val widevine1 = performDrmCheck(false, mustQueryProvisionningServer)
        drmDataList.add(widevine1)

        val drmProperties = widevine1.drmProperties
        val event = Event.newBuilder()
            .type(context.getString(AppStrings.drm_event_type))
            .setExplicitReport(true)

        // Both events reuse one builder, setting key and value again before each build; with no
        // properties the values carry null.
        eventRepository.onEvent(
            event.key(context.getString(AppStrings.drm_security_level_key))
                .value(context.getString(AppStrings.drm_security_level_value, drmProperties?.securityLevel, drmProperties?.systemVersion))
                .build()
        )
        eventRepository.onEvent(
            event.key(context.getString(AppStrings.drm_vendor_key)).value(drmProperties?.vendor).build()
        )

        // Report a change of the value stored for this security level
        drmProperties?.let { reportPlayerMismatch(it.securityLevel, it.deviceId) }

        // FAILURE only when the first pass carries an exception; a failed session whose error
        // holds no exception still counts as OK here.
        val drmStatus = if (widevine1.notProvisionedException != null) DrmStatus.FAILURE else DrmStatus.OK

        // the forced L3 check only runs when the first check reported L1 or failed
        if (drmProperties?.securityLevel != "L1" && widevine1.notProvisionedException == null) {
            // For example, a first pass reporting "L3" with no exception ends here as OK with a
            // single DrmData.
            return DrmCheckResult(drmStatus, drmDataList)
        }

        val widevine3 = performDrmCheck(true, mustQueryProvisionningServer)
        // OK when either pass succeeded; FAILURE only when both carry an exception.
        val status = if (drmStatus != DrmStatus.OK && widevine3.notProvisionedException != null) DrmStatus.FAILURE else DrmStatus.OK
        drmDataList.add(widevine3)
        return DrmCheckResult(status, drmDataList)
    }

    /**
     * Opens a Widevine [MediaDrm], optionally forced to L3, checks a session on it and
     * builds a [DrmData] from its properties before the instance is released.
     */
    private suspend fun performDrmCheck(
        forceSecurityLevelL3: Boolean,
        forceCloseSession: Boolean
    ): DrmData {
        val data: DrmData
        // use releases the MediaDrm even if the check throws; data is assigned once in each branch
        // of the inline lambda.
        MediaDrmHolder(C.WIDEVINE_UUID).use { holder ->
            val drm = holder.drm
            if (drm == null) {
                // A null drm means the MediaDrm constructor threw inside MediaDrmHolder.
                data = DrmData("Default", null, UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR))
            } else {
                // Set before any session is opened, so the session check and the properties below
                // use L3.
                if (forceSecurityLevelL3) drm.setPropertyString("securityLevel", "L3")
                val sessionResult = checkSessionWithRetries(drm, forceCloseSession)
                // Properties are read after the session check, so they reflect any provisioning it
                // performed.
                val drmInfo = DrmInfoFactory.fromMediaDrm(drm)
                val securityLevel = drmInfo.securityLevel ?: "Default"
                data = if (sessionResult is DataResult.Success) {
                    DrmData(securityLevel, drmProperties = drmInfo, notProvisionedException = null)
                } else {
                    // A failure whose error is not a DataError, or holds no Exception, gives a
                    // null exception here.
                    val exception = ((sessionResult as DataResult.Failure).error as? DataError<*>)?.exception as? Exception
                    DrmData(securityLevel, drmProperties = drmInfo, notProvisionedException = exception)
                }
            }
        }
        return data
    }

    /**
     * Opens and closes a MediaDrm session, with up to four attempts; after each failed
     * attempt a provisioning is requested. Without [forceCloseSession], a
     * [NotProvisionedException] ends the check at once.
     */
    private suspend fun checkSessionWithRetries(
        drm: MediaDrm,
        forceCloseSession: Boolean
    ): DataResult<Unit> {
        val maxAttempt = 4
        var lastNotProvisioned: NotProvisionedException? = null

        // With forceCloseSession true and every session attempt failing while provisioning
        // succeeds, this makes four session attempts and four provisioning requests before the
        // final failure.
        repeat(maxAttempt) {
            try {
                drm.closeSession(drm.openSession())
                return DataResult.Success(Unit)
            } catch (e: Exception) {
                if (e is NotProvisionedException) {
                    lastNotProvisioned = e
                    // Without forceCloseSession the first NotProvisionedException returns before
                    // any provisioning is tried.
                    if (!forceCloseSession) return DataResult.Failure(DataError.AppError(Unit, lastNotProvisioned))
                }

                // Any other exception also leads to provisioning; the reported value is
                // securityLevelCode applied to the device id.
                val securityLevel = securityLevelCode(DrmInfoFactory.fromMediaDrm(drm).deviceId)
                eventRepository.onEvent(
                    Event.newBuilder()
                        .type(context.getString(AppStrings.drm_event_type))
                        .setExplicitReport(true)
                        .key(context.getString(AppStrings.drm_provisioning_key))
                        .value(securityLevel)
                        .build()
                )

                val provisioningResult = requestProvisioning(drm)
                // A failed provisioning ends the retries at once and passes its error up
                // unchanged.
                if (provisioningResult is DataResult.Failure) return provisioningResult
            }
        }
        // After four failed attempts; lastNotProvisioned stays null when no failure was a
        // NotProvisionedException.
        return DataResult.Failure(DataError.AppError(Unit, lastNotProvisioned))
    }

    /**
     * Fetches provisioning data from the provisioning server and applies it to
     * the given [MediaDrm] instance.
     */
    private suspend fun requestProvisioning(drm: MediaDrm): DataResult<Unit> {
        try {
            val request = drm.provisionRequest
            // The request bytes are decoded as UTF-8 text and appended to the default URL as the
            // signedRequest parameter.
            val url = request.defaultUrl + "&signedRequest=" + String(request.data)
            val deviceId = DrmInfoFactory.fromMediaDrm(drm).deviceId
            val result = ProvisionRepository(eventRepository).fetchProvision(url, deviceId)

            return if (result is DataResult.Success) {
                // Assumes the success payload is a ByteArray; any exception thrown here is caught
                // below and returned as a Failure.
                drm.provideProvisionResponse(result.result as ByteArray)
                DataResult.Success(Unit)
            } else {
                DataResult.Failure((result as DataResult.Failure).error)
            }
        } catch (e: Exception) {
            // Only MediaDrmStateException is also reported as a player error; every exception
            // becomes a Failure.
            if (e is MediaDrm.MediaDrmStateException) reportDrmError(e, eventRepository)
            return DataResult.Failure(DataError.AppError(Unit, e))
        }
    }

    private fun reportDrmError(exception: Exception, listener: ReportListener?) {
        // Built as a non-fatal DRM error; handleDrmSessionCause gets the exception before
        // reportError sends the error.
        val mediaPlayerError = MediaPlayerError("session:drm:", criticality = Criticality.NON_FATAL, errorType = MediaPlayer2.PlayerErrorReason.DRM)
        // EventForwardingListener turns errors reported through this listener into events on the
        // given ReportListener.
        val errorListener = PlaybackErrorListener(
            EventForwardingListener(listener),
            configurationRepository
        )
        errorListener.handleDrmSessionCause(mediaPlayerError, exception)
        errorListener.reportError(mediaPlayerError)
    }

    /**
     * Compares the value stored for [securityLevel] with [securityId], reports an
     * event when it changed and stores the new value.
     */
    private fun reportPlayerMismatch(securityLevel: String?, securityId: String?) {
        if (securityLevel == null) return
        val kvStore = ServiceLocator.getService(context)
        val key = "dalrera.player"
        // Values are stored per security level under one fixed key, so L1 and L3 each keep their
        // own id.
        val currentSecurityId = kvStore.get(key, securityLevel, null)

        // Nothing stored gives the new reason, a different stored id gives a change reason, and an
        // equal id gives null and no event.
        val failureReason: String? = when {
            currentSecurityId == null -> context.getString(AppStrings.drm_level_change_new)
            currentSecurityId != securityId -> {
                // A stored value of "2147483647" gets its own reason string; any other differing
                // value gets the generic one.
                if (currentSecurityId == "2147483647") context.getString(AppStrings.drm_level_change_from_max_value)
                else context.getString(AppStrings.drm_level_change_other)
            }
            else -> null
        }

        failureReason?.let {
            eventRepository.onEvent(
                Event.newBuilder().type(context.getString(AppStrings.drm_event_type))
                    .key(context.getString(AppStrings.drm_level_change_key))
                    .value("$securityLevel:$failureReason")
                    .addToKvStore(context.getString(AppStrings.drm_level_change_previous), currentSecurityId)
                    .addToKvStore(context.getString(AppStrings.drm_level_change_current), securityId)
                    .build()
            )
        }
        // Written on every call, even when the id did not change.
        kvStore.put(key, securityLevel, securityId)
    }

    /**
     * checkSessionWithRetries passes a device id here: "2147483647" maps to "2", null to
     * "unknown", anything else to "1".
     */
    private fun securityLevelCode(securityLevel: String?) =
        when (securityLevel) { "2147483647" -> "2"; null -> "unknown"; else -> "1" }

    private class MediaDrmHolder(uuid: UUID) : Closeable {
        /**
         * Created lazily on first access; a throwing constructor gives null, which performDrmCheck
         * checks.
         */
        val drm: MediaDrm? by lazy {
            try { MediaDrm(uuid) } catch (e: Exception) { null }
        }

        override fun close() {
            if (Build.VERSION.SDK_INT >= 28) drm?.release() else drm?.release()
        }
    }

    /** Simple listener that forwards player errors to the event repository. */
    private class EventForwardingListener(private val listener: ReportListener?) : PlayerErrorListener {
        /**
         * Turns the error into an event with its code as key and its message as value, and adds
         * its metadata, the exception message and the exception to the event.
         */
        override fun onMediaError(mediaPlayerError: MediaPlayerError) {
            super.onMediaError(mediaPlayerError)
            val event = Event.newBuilder()
                .type("contoso-player")
                .key(mediaPlayerError.code)
                .value(mediaPlayerError.message)
                .kvStore(mediaPlayerError.metadata as Map<String, String>?)
            mediaPlayerError.exception?.message?.let { event.addInfoToKvStore(it) }
            event.addToKvStore(mediaPlayerError.exception)
            listener?.onEvent(event.build())
        }

        override fun onPlayerError(mediaPlayerError: MediaPlayerError, exception: Exception) {
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(DrmChecker::class.java)
        /**
         * Run only on the executor in checkDrmSupport, where its result is awaited with a timeout.
         */
        private fun isWidevineSupported(): Boolean = MediaDrm.isCryptoSchemeSupported(C.WIDEVINE_UUID)
    }
}
