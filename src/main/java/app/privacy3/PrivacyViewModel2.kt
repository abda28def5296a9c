/*
 * Runs the consent flow for one privacy session. Setting a session cancels pending work,
 * recomputes which opt-in and opt-out requests are needed, and starts one single-shot LiveData
 * request per needed parcours. Each request's first result marks its state HANDLED, is sent as an
 * event, and calls handleCguStatus. That method acts only once both states are HANDLED: it either
 * locks the user-settings group and publishes dialog data on resultFlow, or records the session
 * and emits completion. The lock group is reserved at construction and for each non-null session,
 * and completed on finish or logout.
 */
package app.privacy3

import android.app.Application
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import app.config4.ConfigHolder
import app.config4.LayoutIds
import app.config4.PrivacyManager
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.privacy.model.PrivacyDataAnswer
import com.dalrera.android.services.privacy.model.PrivacyDataResponse
import com.dalrera.android.services.privacy.model.PrivacyParcours
import com.dalrera.android.services.privacy.model.PrivacyPurpose
import com.dalrera.android.services.privacy.model.PrivacySession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

class PrivacyViewModel2(application: Application) : AndroidViewModel(application) {

    /**
     * Events go through the channel below. Their payload properties are private, so outside code
     * can only tell events apart by type, equals or toString.
     */
    sealed interface PrivacyEvent {
        data class OnPrivacyResponseReceivedEvent(private val privacyParcours: PrivacyParcours?, private val privacyDataResponse: PrivacyDataResponse?) : PrivacyEvent
        data class PrivacyCompletedEvent(private val wasDisplayed: Boolean) : PrivacyEvent
    }

    /**
     * Starts true. It is set false only in handleCguStatus's display branch or in notifyCompleted,
     * and nothing outside reads it.
     */
    private val _isLoadingFlow = MutableStateFlow(true)
    private val isLoadingFlow: StateFlow<Boolean> = _isLoadingFlow.asStateFlow()

    /**
     * Stays null until a CGU display is needed and lock2 succeeded. onLogout sets it back to null.
     */
    private val _resultFlow = MutableStateFlow<PrivacyInitialDialogData?>(null)
    val resultFlow: StateFlow<PrivacyInitialDialogData?> = _resultFlow.asStateFlow()

    /**
     * Buffered channel read through receiveAsFlow. Each event reaches one collector, and events
     * sent before anyone collects wait in the buffer.
     */
    private val _event = Channel<PrivacyEvent>(Channel.BUFFERED)
    val event: Flow<PrivacyEvent> = _event.receiveAsFlow()

    /**
     * TO_HANDLE means a request for that parcours is expected or still running. HANDLED means it
     * was not required or its first result has arrived.
     */
    enum class HandlingState { TO_HANDLE, HANDLED }

    // Premier chargement de PrivacyViewModel
    init {
        // This runs during construction, before the properties declared below are set, so the
        // group is reserved even before any session exists.
        PrivacyManager.getInstance().getPrivacyCallback().getUserSettings().reserve2(PrivacyLockGroup.ID, LayoutIds.layoutDetail)
    }

    private var session: PrivacySession? = null

    /**
     * Read from PrivacyManager flags at construction. setSession reads them again before each
     * launch.
     */
    private var optInState: HandlingState = getOptInState()
    private var optOutState: HandlingState = getOptOutState()

    private var optInLiveData: LiveData<DataResult<PrivacyDataResponse>>? = null
    private var optOutLiveData: LiveData<DataResult<PrivacyDataResponse>>? = null

    private var optInJob: Job? = null
    private var optOutJob: Job? = null

    /**
     * Only the handler that finishes last gets past this gate. Example: both requests are needed
     * and opt-out returns first; it sees optInState TO_HANDLE and returns, and opt-in's handler
     * then makes the decision.
     */
    private suspend fun handleCguStatus() {
        if (optInState == HandlingState.TO_HANDLE || optOutState == HandlingState.TO_HANDLE) {
            // In that case, we handle request, it still has not finished yet
            return
        }

        // A non-success result or a LiveData never created gives null here.
        val optOut = (optOutLiveData?.value as? DataResult.Success<PrivacyDataResponse>)?.result
        val optIn = (optInLiveData?.value as? DataResult.Success<PrivacyDataResponse>)?.result

        // `?:` binds tighter than `||`, so this reads as (optIn?.needCguDisplay() ?: false) ||
        // (optOut?.needCguDisplay() ?: false). A missing response counts as "no display".
        val needCguDisplay = optIn?.needCguDisplay() ?: false || optOut?.needCguDisplay() ?: false
        if (needCguDisplay) {
            // When the lock succeeds, both responses are published for the dialog. If session is
            // null, nothing is published, but loading still ends.
            val result = PrivacyManager.getInstance().getPrivacyCallback().getUserSettings().lock2(PrivacyLockGroup.ID, LayoutIds.layoutDetail)
            if (result.success) {
                session?.also {
                    _resultFlow.value = PrivacyInitialDialogData(it, optOut, optIn)
                }
            } else {
                notifyCompleted()
            }
            _isLoadingFlow.value = false
        } else if ((optInLiveData?.value is DataResult.Success<*> || optInLiveData == null)
            && (optOutLiveData?.value is DataResult.Success<*> || optOutLiveData == null)) {
            // This branch is reached when no display is needed and every created request
            // succeeded; a LiveData that was never created counts as success. The session time is
            // recorded before completion.
            session?.also {
                sendSession(it)
            }
            notifyCompleted()
        } else {
            // At least one request failed. The flow ends without recording the session.
            notifyCompleted()
        }
    }

    /**
     * Completes the lock group, ends loading, then emits the completion event with wasDisplayed
     * false. The send runs in its own coroutine so the caller does not wait on it.
     */
    private suspend fun notifyCompleted() {
        PrivacyLockGroup.complete(PrivacyManager.getInstance().getPrivacyCallback().getUserSettings(), LayoutIds.layoutDetail)
        _isLoadingFlow.value = false
        viewModelScope.launch {
            _event.send(PrivacyEvent.PrivacyCompletedEvent(wasDisplayed = false))
        }
    }

    private suspend fun sendSession(session: PrivacySession) {
        ConfigHolder.INSTANCE.config.updateLastTime(session)
    }


    /**
     * The state is set HANDLED before handleCguStatus checks it. Here the event send is launched
     * separately, while handleOptOutResult sends inline and suspends if the buffer is full.
     */
    private suspend fun handleOptInResult(result: DataResult<PrivacyDataResponse>?) {
        optInState = HandlingState.HANDLED
        viewModelScope.launch {
            _event.send(PrivacyEvent.OnPrivacyResponseReceivedEvent(
                PrivacyParcours.REQUEST_OPTIN_ALL,
                (result as? DataResult.Success)?.result))
        }

        handleCguStatus()
    }

    private suspend fun handleOptOutResult(result: DataResult<PrivacyDataResponse>?) {
        optOutState = HandlingState.HANDLED

        _event.send(PrivacyEvent.OnPrivacyResponseReceivedEvent(
            PrivacyParcours.REQUEST_OPTOUT,
            (result as? DataResult.Success)?.result))

        handleCguStatus()
    }

    private fun getOptInState(): HandlingState =
        if (PrivacyManager.getInstance().isRequestOptInConsents()) HandlingState.TO_HANDLE else HandlingState.HANDLED

    private fun getOptOutState(): HandlingState =
        if (PrivacyManager.getInstance().isRequestOptOutConsents()) HandlingState.TO_HANDLE else HandlingState.HANDLED

    /**
     * With no session, it only completes. Otherwise it starts one job per TO_HANDLE parcours, and
     * completes directly when neither is needed.
     */
    private fun launchOptFlows() {
        session?.run {
            if (optOutState == HandlingState.TO_HANDLE) {
                optOutLiveData = createSessionLiveData(this, PrivacyParcours.REQUEST_OPTOUT, false)
                optOutJob = viewModelScope.launch {
                    // first() takes the single value the liveData block emits. The job
                    // cancellation in setSession stops this wait.
                    val optOutResult = optOutLiveData?.asFlow()?.first()
                    handleOptOutResult(optOutResult)
                }
            }

            if (optInState == HandlingState.TO_HANDLE) {
                optInLiveData = createSessionLiveData(this, PrivacyParcours.REQUEST_OPTIN_ALL, false)
                optInJob = viewModelScope.launch {
                    val optInResult = optInLiveData?.asFlow()?.first()
                    handleOptInResult(optInResult)
                }
            }

            if (optOutState != HandlingState.TO_HANDLE && optInState != HandlingState.TO_HANDLE) {
                viewModelScope.launch {
                    notifyCompleted()
                }
            }
        } ?: viewModelScope.launch {
            notifyCompleted()
        }
    }

    /**
     * Runs in its own NonCancellable scope on Default, so the submission is not tied to this
     * ViewModel's lifetime. Each purpose object passed in has its newValue changed before being
     * added to the answer, and the session time is recorded before submitting.
     */
    fun updatePurposes(
        session: PrivacySession,
        privacyPurposeList: List<PrivacyPurpose>,
        isSelected: Boolean
    ) {
        CoroutineScope(Dispatchers.Default + NonCancellable).launch {
            val privacyDataAnswer = PrivacyDataAnswer()
            privacyPurposeList.forEach { purpose ->
                purpose.newValue = isSelected
                privacyDataAnswer.privacyPurposeList.add(purpose)
            }
            sendSession(session)
            ConfigHolder.INSTANCE.config.submitAnswers(session, privacyDataAnswer)
        }
    }

    /**
     * Always clears the dialog data. The lock group is completed and reset only when its current
     * userId equals this layout id.
     */
    fun onLogout() {
        _resultFlow.value = null

        val userId = PrivacyManager.getInstance().getPrivacyCallback().getUserSettings().getGroupStatus(PrivacyLockGroup.ID).userId
        if (userId != null && userId == LayoutIds.layoutDetail) {
            markOptIn()
        }
    }

    fun markOptIn() {
        val sessionStore = PrivacyManager.getInstance().getPrivacyCallback().getUserSettings()
        // The group is completed first, then reset2 clears it.
        PrivacyLockGroup.complete(sessionStore, LayoutIds.layoutDetail)
        sessionStore.reset2(PrivacyLockGroup.ID)
    }

    /**
     * Emits the startParcours result once, when the LiveData is first observed. forceDisplay
     * becomes ignoreCache and timeout becomes minDelayMillis.
     */
    @Suppress("SameParameterValue")
    fun createSessionLiveData(
        selfcareSession: PrivacySession,
        parcours: PrivacyParcours,
        forceDisplay: Boolean,
        timeout: Long? = null
    ) = liveData {
        emit(
            ConfigHolder.INSTANCE.config.startParcours(
                session = selfcareSession,
                parcours = parcours,
                ignoreCache = forceDisplay,
                minDelayMillis = timeout
            )
        )
    }

    /**
     * Passing the same session (by equality) does nothing. Otherwise the order is: cancel both
     * jobs, recompute the states, log out any previous session, store the new one, reserve the
     * group if it is non-null, and launch. Passing null after a session logs out, and
     * launchOptFlows then completes at once.
     */
    fun setSession(selfcareSession: PrivacySession?) {
        if (this.session == selfcareSession)
            return

        optInJob?.cancel()
        optOutJob?.cancel()
        optInState = getOptInState()
        optOutState = getOptOutState()

        // A previous session was set: log it out first
        if (this.session != null) {
            onLogout()
        }

        this.session = selfcareSession
        if (selfcareSession != null) {
            PrivacyManager.getInstance().getPrivacyCallback().getUserSettings().reserve2(
                PrivacyLockGroup.ID, LayoutIds.layoutDetail
            )
        }

        launchOptFlows()
    }
    companion object HtmlFormatter {
        private val LOGGER = LoggerFactory.getLogger(PrivacyViewModel2::class.java)

        /**
         * A null source gives an empty SpannableString. Otherwise the source is parsed as HTML in
         * legacy mode.
         */
        fun fromHtml(source: String?): Spanned {
            return source?.let {
                Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY) } ?: SpannableString("")
        }
    }
}
