/*
 * Adapts SessionManagerListener<CastSession> so subclasses override only the hooks they need. Each
 * of the five resume, start-failure and suspend callbacks here passes its arguments by name to a
 * matching open handle method. The other SessionManagerListener callbacks are not implemented in
 * this abstract class, so every concrete subclass must supply them.
 */
package com.welvelia.android.gen8.core.app.cast

import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener

/**
 * Abstract SessionManagerListener implementation forwarding callbacks to overridable handlers
 * that do nothing by default.
 */
abstract class CastSessionListener: SessionManagerListener<CastSession> {

    /**
     * The framework's error code is passed through unchanged for the handler to read.
     */
    override fun onSessionResumeFailed(session: CastSession, error: Int) {
        handleSessionResumeFailed(castSession = session, error = error)
    }

    override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
        handleSessionResumed(castSession = session, wasSuspended = wasSuspended)
    }

    override fun onSessionResuming(session: CastSession, sessionId: String) {
        handleSessionResuming(castSession = session, sessionId = sessionId)
    }

    override fun onSessionStartFailed(session: CastSession, error: Int) {
        handleSessionStartFailed(castSession = session, error = error)
    }

    /**
     * The suspend reason code is forwarded as given and is not checked here.
     */
    override fun onSessionSuspended(session: CastSession, reason: Int) {
        handleSessionSuspended(castSession = session, reason = reason)
    }

    /**
     * A subclass that does not override a handler ignores that event with no error.
     */
    open fun handleSessionResumeFailed(castSession: CastSession, error: Int) {
    }

    open fun handleSessionResumed(castSession: CastSession, wasSuspended: Boolean) {
    }

    open fun handleSessionResuming(castSession: CastSession, sessionId: String) {
    }

    open fun handleSessionStartFailed(castSession: CastSession, error: Int) {
    }

    open fun handleSessionSuspended(castSession: CastSession, reason: Int) {
    }

    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(CastSessionListener::class.java)
    }
}
