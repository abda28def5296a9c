/*
 * Gives authentication screens a shared base: between onAttach and onDetach the host context is
 * held as an AuthentCallback2 listener that subclasses read, and once each view is created a
 * screen analytics event is sent.
 */
package app.account.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.base.R
import authent.AuthentCallback2
import app.core.AnalyticsEvents
import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class AuthentBaseFragment : Fragment() {
    protected var listener: AuthentCallback2? = null
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement AuthentCallback2; otherwise this cast throws ClassCastException
        // and attaching fails.
        this.listener = context as AuthentCallback2
    }

    override fun onDetach() {
        this.listener = null
        super.onDetach()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        val id = getString(R.string.tracking_screen_authent)
        AnalyticsEvents.trackEvent(id)
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(AuthentBaseFragment::class.java)
    }
}
