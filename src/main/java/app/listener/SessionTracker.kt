/*
 * Starts a tracking session once, and passes later start or event calls on to listeners. The first
 * onSessionStart marks SessionState as started and builds a Tracker with the current view
 * transform and a SessionStartPlugin filter. It then creates the preferences store, saves the
 * device id as the context id and notifies the listeners. Before that first start the store is
 * null, so getLastActiveId returns null and updateContextId does nothing.
 */
package app.listener

import android.content.Context
import app.analytics4.ViewTransform
import device.DeviceInfo.DeviceIds
import options.InfinityOptions
import state.SessionState
import tracking.Tracker

internal open class SessionTracker(
    private val context: Context,
    viewTransform: ViewTransform,
    infinityEventListener: SessionListener,
    private val options: InfinityOptions,
) {
    interface SessionListener {
        fun onSessionStart(name: String?, dimensions: Map<*, *>)
        fun onEvent(name: String?)
    }

    //creates new list object with passed in array elements
    private var listeners = arrayListOf(infinityEventListener)
    private var store: ResultListener? = null
    open val sessionState = SessionState()
    var tracker: Tracker? = null
        private set
    /**
     * Changing this after the first start does not reach the tracker that was already built.
     */
    var viewTransform: ViewTransform = viewTransform


    private fun startSession(name: String?, dimensions: Map<*, *>) {
        store = SharedPrefsStore(context)
        updateContextId()
        listeners.forEach {
            it.onSessionStart(name, dimensions)
        }

    }

    fun getLastActiveId(): Long? {
        return store?.getElapsedMillis()
    }

    fun getDeviceId(): String {
        return DeviceIds.getDeviceId(context)
    }

    private fun updateContextId() {
        store?.onMessage(DeviceIds.getDeviceId(context))
    }

    fun onSessionStart(name: String?, dimensions: Map<*, *>) {
        if (!sessionState.isStarted()) {
            sessionState.setStarted(true)
            tracker = Tracker(options).apply {
                setViewTransform(viewTransform)
                addFilter(SessionStartPlugin(context))
            }
            startSession(name, dimensions)
        } else {
            // A repeated start reaches the listeners as a plain event, not as a new session.
            onEvent(name)
        }
    }

    fun onEvent(name: String?) {
        listeners.forEach { it.onEvent(name) }
    }


}
