/*
 * Drives a privacy consent dialog through at most two steps, an opt-out step and then an opt-in
 * step. onPrivacyDataLoaded must run first: it stores the session and both responses, then shows
 * whichever step needs CGU display. showParcours records the current step, publishes a new
 * PrivacyDialogData on state and reports a view event. When a step ends, continueFlow moves from
 * opt-out to opt-in if opt-in also needs display; otherwise it notifies the user settings and
 * emits a one-shot close event on actionFlow.
 */
package app.privacy3

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.config4.ConfigHolder
import app.config4.LayoutIds
import app.config4.PrivacyManager
import app.config4.StringIds
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.privacy.model.PrivacyDataResponse
import com.dalrera.android.services.privacy.model.PrivacyParcours
import com.dalrera.android.services.privacy.model.PrivacySession
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class PrivacyViewModel(application: Application) : AndroidViewModel(application) {

    // Internal data
    private var privacySession: PrivacySession? = null
    /**
     * Kept from onPrivacyDataLoaded so that continueFlow can move on to the opt-in step without
     * loading the data again.
     */
    private var optOutResponse: PrivacyDataResponse? = null
    private var optInResponse: PrivacyDataResponse? = null

    // State internal data
    private var parcours:PrivacyParcours? = null

    // Events
    interface PrivacyEvent {
        data object ActionCloseDialogEvent : PrivacyEvent
    }

    /**
     * A buffered channel, not state, so each close event is received once by one collector and is
     * not replayed when the UI subscribes again.
     */
    private val actionChannel = Channel<PrivacyEvent>(Channel.BUFFERED)
    val actionFlow: Flow<PrivacyEvent> = actionChannel.receiveAsFlow()

    // State
    private val stateFlow = MutableStateFlow(PrivacyDialogData())
    /**
     * Holds the PrivacyDialogData defaults until showParcours writes the first step.
     */
    val state = stateFlow.asStateFlow()

    /**
     * Method to continue privacy flow.
     */
    fun continueFlow() {
        // need to display opt in
        val optIn = optInResponse
        // Only the opt-out step chains to opt-in. For example, if parcours is REQUEST_OPTIN_ALL,
        // or optIn is null or needs no display, the dialog closes. Before onPrivacyDataLoaded,
        // parcours is null, so the call closes at once.
        if (parcours == PrivacyParcours.REQUEST_OPTOUT && optIn != null && optIn.needCguDisplay()) {
            // The session is set whenever parcours is, because both arrive through
            // onPrivacyDataLoaded.
            privacySession?.let {
                showParcours(it, PrivacyParcours.REQUEST_OPTIN_ALL, optIn)
            }
        } else {
            sendCloseDialogAction()
        }
    }

    /**
     * If neither response needs display, the state is not changed and no close event is sent.
     */
    fun onPrivacyDataLoaded(
        session: PrivacySession,
        optOut: PrivacyDataResponse?,
        optIn: PrivacyDataResponse?) {
        privacySession = session
        optOutResponse = optOut
        optInResponse = optIn
        //we start to display opt out if necessary
        if (optOut != null && optOut.needCguDisplay()) {
            showParcours(session, PrivacyParcours.REQUEST_OPTOUT, optOut)
        } else if (optIn != null && optIn.needCguDisplay()){
            // if no opt out to ask, ask for opt in
            showParcours(session, PrivacyParcours.REQUEST_OPTIN_ALL, optIn)
        }
    }

    /**
     * Method to track user actions
     */
    fun trackUserAction(label:String?) {
        // The value joins the step name and the label. For example, REQUEST_OPTOUT with "accept"
        // gives "REQUEST_OPTOUT:accept", and a null step or label is written as "null".
        PrivacyManager.getInstance().getPrivacyCallback().getReportListener().onEvent(
            Event.newBuilder()
                .typeUserAction()
                .key(getAppContext().getString(StringIds.stringEmpty))
                .value("${parcours?.name}:${label}")
                .build()
        )
    }

    /***
     * PRIVATE METHOD
     */

    private fun sendCloseDialogAction() {
        val privacyListener = PrivacyManager.getInstance().getPrivacyCallback().getUserSettings()
        // The user settings are updated before the close event is queued.
        privacyListener.done2(PrivacyLockGroup.ID, LayoutIds.layoutDetail)
        privacyListener.resetUnheld()

        // Send the appropriate action to the ui
        viewModelScope.launch {
            // The send runs in viewModelScope, so it is cancelled if the view model is cleared
            // before delivery.
            actionChannel.send(PrivacyEvent.ActionCloseDialogEvent)
        }
    }

    /**
     * Read from ConfigHolder on every access and never cached here.
     */
    val cguUrl: String
        get() = ConfigHolder.INSTANCE.config.vendorListUrl()
    val privacyUrl: String
        get() = ConfigHolder.INSTANCE.config.privacyPolicyUrl()

    private fun getAppContext(): Context {
        return getApplication<Application>().applicationContext
    }

    /***
     * CONSENT UPDATE HANDLING
     */

    private fun showParcours(
        session: PrivacySession,
        p: PrivacyParcours,
        response: PrivacyDataResponse
    ) {
        // Set before the state is published, so trackUserAction and continueFlow see the new step.
        parcours = p
        // Copying from the current value keeps every field that this method does not set.
        var newState = stateFlow.value.copy(
            pseudo = session.pseudo,
            privacyDataResponse = response
        )
        when (p) {
            // The opt-out step hides the deny-all and manage buttons and uses the stringHome text
            // for accept.
            PrivacyParcours.REQUEST_OPTOUT -> {
                newState = newState.copy(
                    showDenyAllButton = false,
                    acceptButtonText = UiText.ResourceText(StringIds.stringHome),
                    showManageConsentsButton = false
                )
            }
            PrivacyParcours.REQUEST_OPTIN_ALL -> {
                newState = newState.copy(
                    showDenyAllButton = true,
                    acceptButtonText = UiText.ResourceText(StringIds.stringSearch),
                    showManageConsentsButton = true
                )
            }
            else -> {
                // Any other step gets the same flags and text as REQUEST_OPTIN_ALL.
                newState = newState.copy(
                    showDenyAllButton = true,
                    acceptButtonText = UiText.ResourceText(StringIds.stringSearch),
                    showManageConsentsButton = true
                )
            }
        }
        stateFlow.value = newState
        // Reported after the state is published, with the step name as the value.
        PrivacyManager.getInstance().getPrivacyCallback().getReportListener().onEvent(
            Event.newBuilder()
                .typeView()
                .key(getAppContext().getString(StringIds.stringEmpty))
                .value(p.name)
                .build()
        )
    }

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(PrivacyViewModel::class.java)
    }

}
