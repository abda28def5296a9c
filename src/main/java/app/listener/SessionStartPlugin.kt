/*
 * Passes requests until the first session start path arrives, then switches itself off. Each sent
 * request stores the current time as the last activity time.
 */
package app.listener

import android.content.Context
import app.analytics4.BaseEventFilter
import tracking.Request

internal class SessionStartPlugin (
    context: Context
): BaseEventFilter(){
    private val store: ResultListener = SharedPrefsStore(context)

    // Turns the filter off once the session start request comes through
    override fun evaluate(request: Request?): Boolean {
        if (request != null && enabled && "/infinity/session/start" == request.getPath()) {
            enabled = false
        }
        return enabled
    }

    /**
     * clear() writes a timestamp; it erases nothing.
     */
    override fun onRequestSent(request: Request) = store.clear()
}
