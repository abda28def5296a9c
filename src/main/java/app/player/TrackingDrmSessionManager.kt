/*
 * Wraps another DrmSessionManager and delegates every DrmSessionManager call to it. It remembers
 * the most recently acquired session and attaches its own DrmSessionEventListeners to each event
 * dispatcher it is given. The remembered session lets callers read the remaining Widevine licence
 * time and the offline key set ID. Errors from the licence time read go to the optional
 * MediaTrackerDispatcher. release clears the session, so these queries return null afterwards.
 */
package app.player

import android.os.Handler
import android.os.Looper
import androidx.media3.common.Format
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.WidevineUtil
import app.exception.LicenseTimes
import org.slf4j.LoggerFactory

/**
 * With a null playbackReporter, licence time errors are swallowed without a report.
 */
class TrackingDrmSessionManager(private val drmSessionManager: DrmSessionManager, private val playbackReporter: MediaTrackerDispatcher?) : DrmSessionManager {

    companion object {
        private val log = LoggerFactory.getLogger(TrackingDrmSessionManager::class.java)
    }

    private var session: DrmSession? = null

    private val eventListeners: MutableList<DrmSessionEventListener> = mutableListOf()

    /**
     * The handler argument is unused; events arrive on the main looper. A listener added now is
     * attached only at the next acquireSession.
     */
    fun addEventListener(handler: Handler, eventListener: DrmSessionEventListener) {
        eventListeners.add(eventListener)
    }

    override fun acquireSession(eventDispatcher: DrmSessionEventListener.EventDispatcher?, format: Format): DrmSession? {
        val session = drmSessionManager.acquireSession(eventDispatcher, format)

        // Removing first keeps a listener from being registered twice when the same dispatcher is
        // reused. A null dispatcher registers nothing, but the session is still stored.
        for (eventListener in eventListeners) {
            eventDispatcher?.removeEventListener(eventListener)
            eventDispatcher?.addEventListener(Util.createHandler(Looper.getMainLooper(), null), eventListener)
        }
        // Each acquisition replaces the stored session, including with null, so queries always
        // refer to the latest one.
        this.session = session
        return session
    }

    fun getLicenseDurationRemaining(): LicenseTimes? {
        session?.let {
            try {
                // The pair holds the licence and playback seconds remaining. A null pair gives a
                // null result.
                return WidevineUtil.getLicenseDurationRemainingSec(it)?.let { pair ->
                    LicenseTimes(pair.first, pair.second)
                }
            } catch (e: Exception) {
                playbackReporter?.onError(e)
            }
        }

        return null
    }

    fun getOfflineLicenseKeySetId(): ByteArray? = session?.offlineLicenseKeySetId

    fun removeEventListener(eventListener: DrmSessionEventListener) {
        eventListeners.remove(eventListener)
    }

    override fun getCryptoType(format: Format): Int = drmSessionManager.getCryptoType(format)

    override fun prepare() {
        drmSessionManager.prepare()
    }

    override fun release() {
        drmSessionManager.release()
        // Cleared after the delegate releases, so later queries return null instead of touching a
        // released session.
        session = null
    }

    override fun setPlayer(playerLooper: Looper, playerId: PlayerId) {
        drmSessionManager.setPlayer(playerLooper, playerId)
    }
}
