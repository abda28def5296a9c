/*
 * Drives a privacy consent screen. startParcours stores the session, journey, any prefetched
 * response and the fromSettings flag, then reports a view event, resets the state and calls
 * observeSession. observeSession shows the prefetched data at once and collects the config's
 * startParcours result. Each result goes through privacyObserver into applyResponse, which maps
 * every purpose to YES, NO or NEUTRAL in a StateFlow, and then one-shot events reach the view
 * through a buffered channel. submitConsents sends answers only once no choice is NEUTRAL and a
 * session has been stored by startParcours.
 */
package app.consents.ui

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import app.config4.ConfigHolder
import app.config4.PrivacyManager
import app.config4.StringIds
import app.privacy3.UiText
import app.privacy3.toStringValue
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.privacy.model.PrivacyDataAnswer
import com.dalrera.android.services.privacy.model.PrivacyDataResponse
import com.dalrera.android.services.privacy.model.PrivacyParcours
import com.dalrera.android.services.privacy.model.PrivacyPurpose
import com.dalrera.android.services.privacy.model.PrivacySession
import com.dalrera.android.services.privacy.ui.widget.ConsentValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class PrivacyViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(PrivacyViewModel::class.java)
    }

    /**
     * One-shot events for the screen, delivered through eventFlow rather than kept in state, so
     * they are not replayed to a new collector.
     */
    sealed interface UiEvent {
        data object OnFinishEvent : UiEvent

        data class OnPrivacyResponseReceived(
            val parcours: PrivacyParcours?,
            val privacyDataResponse: PrivacyDataResponse?,
        ) : UiEvent

        data class ShowToastEvent(val text: UiText, val duration: Int) : UiEvent
    }

    private val _state = MutableStateFlow(value = PrivacyConsentsScreenData())
    val state: StateFlow<PrivacyConsentsScreenData> = _state.asStateFlow()

    /**
     * receiveAsFlow hands each event to a single collector, so every event is consumed once; the
     * buffer lets sends from viewModelScope usually return without suspending.
     */
    private val events = Channel<UiEvent>(capacity = Channel.BUFFERED)

    val eventFlow: Flow<UiEvent> = events.receiveAsFlow()

    /**
     * When true, applyResponse shows each purpose's stored currentValue instead of asking again.
     */
    private var fromSettings: Boolean = false

    /**
     * Held between startParcours and submitConsents; privacyDataResponse keeps the last good
     * response so a failed fetch does not erase it.
     */
    private var privacySession: PrivacySession? = null
    private var parcours: PrivacyParcours? = null
    private var privacyDataResponse: PrivacyDataResponse? = null

    /**
     * Only a Success whose result is a PrivacyDataResponse replaces the stored response; any other
     * result keeps the previous one and reapplies it. applyResponse raises the error flag only
     * when nothing was ever stored.
     */
    private fun privacyObserver(result: DataResult<*>) {
        ((result as? DataResult.Success<*>)?.result as PrivacyDataResponse?)?.let { response ->
            this.privacyDataResponse = response
        }

        val data = this.privacyDataResponse
        // Because isNotPreCache is true whenever a response is stored, header, intro and footer
        // are filled; only the prefetch path in observeSession passes false.
        applyResponse(data = data, isNotPreCache = data != null)

        // Notify the view that a privacy response has been received
        viewModelScope.launch {
            events.send(
                UiEvent.OnPrivacyResponseReceived(
                    parcours = this@PrivacyViewModel.parcours,
                    privacyDataResponse = this@PrivacyViewModel.privacyDataResponse
                )
            )
        }
    }

    /**
     * Example with fromSettings false: a purpose with isConsentExpired false, a
     * lastModificationDate and currentValue true becomes YES; the same purpose with
     * isConsentExpired true or no date becomes NEUTRAL, so the user must choose again. With
     * fromSettings true every purpose shows its currentValue whatever its expiry.
     */
    private fun applyResponse(data: PrivacyDataResponse?, isNotPreCache: Boolean) {
        val current = state.value
        val updated = if (data != null) {
            // LinkedHashMap keeps the order of privacyPurposeList, which the screen lists in that
            // order.
            current.copy(
                isError = false,
                privacyPurposes = data.privacyPurposeList.associateWithTo(
                    LinkedHashMap(),
                ) { purpose ->
                    when {
                        // No expiration state known
                        purpose.isConsentExpired == null -> {
                            if (fromSettings) {
                                if (purpose.currentValue) ConsentValue.YES
                                else ConsentValue.NO
                            } else {
                                ConsentValue.NEUTRAL
                            }
                        }
                        // Previous values YES (if fromSettings is true)
                        fromSettings && purpose.currentValue -> ConsentValue.YES
                        // Previous values NO (if fromSettings is true)
                        fromSettings && !purpose.currentValue -> ConsentValue.NO
                        // Previous not expired answer
                        purpose.isConsentExpired != true && purpose.lastModificationDate != null -> {
                            if (purpose.currentValue) ConsentValue.YES
                            else ConsentValue.NO
                        }
                        // Expired or never answered
                        else -> ConsentValue.NEUTRAL
                    }
                }
            ).let { newState ->
                if (isNotPreCache) {
                    // The title is converted to a string value, while intro and footer are taken
                    // from the response unchanged.
                    newState.copy(
                        header = data.title?.let(String::toStringValue),
                        intro = data.header,
                        footer = data.footer
                    )
                } else {
                    // Prefetched data shows the purposes with no texts until a fetched response
                    // replaces them.
                    newState.copy(
                        header = null,
                        intro = null,
                        footer = null
                    )
                }
            }
        } else {
            // Previous purposes and texts stay in place; only the error flag is set.
            current.copy(isError = true)
        }

        _state.value = updated
    }

    /**
     * The block runs when collected: it starts the last-time update, suspends on submitAnswers and
     * emits its result once.
     */
    private fun buildAnswerLiveData(session: PrivacySession, answer: PrivacyDataAnswer) = liveData {
        launchSynchronization(session = session)
        val result = ConfigHolder.INSTANCE.config.submitAnswers(session, answer)
        emit((result))
    }

    private fun launchSynchronization(session: PrivacySession) {
        // NonCancellable replaces the scope's job as parent, so closing the screen does not cancel
        // this update.
        viewModelScope.launch(Dispatchers.Main + NonCancellable) {
            ConfigHolder.INSTANCE.config.updateLastTime(session)
        }
    }

    /**
     * Keeps every key and its order and sets all values from allowed; while purposes are still
     * null the state stays null.
     */
    fun setAllConsents(allowed: Boolean) {
        _state.value = state.value.copy(privacyPurposes = state.value.privacyPurposes?.mapValuesTo(
            LinkedHashMap()
        ) { ConsentValue.fromBoolean(allowed) })
    }

    fun updateConsent(
        purpose: PrivacyPurpose,
        newValue: ConsentValue,
    ) {
        // A copied map gives the StateFlow a new value; before purposes are loaded the call
        // returns without change.
        val current = state.value
        val updatedPurposes = current.privacyPurposes
            ?.toMutableMap()
            ?.apply { this[purpose] = newValue }
            ?: return

        _state.value = current.copy(privacyPurposes = updatedPurposes)
    }

    fun createSessionLiveData(
        selfcareSession: PrivacySession,
        parcours: PrivacyParcours?,
        refreshCache: Boolean,
        lastUpdate: Long?,
    ) = liveData {
        // A null parcours falls back to SETTINGS; refreshCache becomes ignoreCache and lastUpdate
        // becomes minDelayMillis.
        val result = ConfigHolder.INSTANCE.config.startParcours(
            session = selfcareSession,
            parcours = parcours ?: PrivacyParcours.SETTINGS,
            ignoreCache = refreshCache,
            minDelayMillis = lastUpdate
        )
        emit((result))
    }

    /**
     * The reported value is "journey:action", such as "SETTINGS:x" for actionName "x"; before
     * startParcours the journey part reads "null".
     */
    fun trackAction(actionName: String?) {
        PrivacyManager
            .getInstance()
            .getPrivacyCallback()
            .getReportListener()
            .onEvent(
                Event.newBuilder()
                    .typeUserAction()
                    .key(appContext.getString(StringIds.stringEmpty))
                    .value("${parcours?.name}:$actionName")
                    .build()
            )
    }

    fun startParcours(
        privacySession: PrivacySession,
        parcours: PrivacyParcours,
        privacyDataResponse: PrivacyDataResponse?,
        fromSettings: Boolean,
    ) {
        // Fields must be set before observeSession, which reads all of them.
        this.privacySession = privacySession
        this.parcours = parcours
        this.privacyDataResponse = privacyDataResponse
        this.fromSettings = fromSettings

        PrivacyManager.getInstance().getPrivacyCallback().getReportListener().onEvent(
            Event.newBuilder()
                .typeView()
                .key(appContext.getString(StringIds.stringEmpty))
                .value(parcours.name)
                .build()
        )

        // A fresh state drops purposes from an earlier journey and shows only the session pseudo
        // as subheader.
        _state.value = PrivacyConsentsScreenData(subHeader = privacySession.pseudo)
        observeSession()
    }

    /**
     * The prefetched response is applied first, without texts; the fetch then runs with
     * refreshCache false and lastUpdate 0, and every emission goes to privacyObserver.
     */
    private fun observeSession() {
        privacyDataResponse?.let {
            applyResponse(data = privacyDataResponse, isNotPreCache = false)
        }

        val session = privacySession ?: return

        viewModelScope.launch {
            createSessionLiveData(
                selfcareSession = session,
                parcours = parcours,
                refreshCache = false,
                lastUpdate = 0L
            )
                .asFlow()
                .collect { privacyObserver(it) }
        }
    }

    fun submitConsents() {
        viewModelScope.launch {
            // Nothing is sent or shown before purposes are loaded.
            val purposes = state.value.privacyPurposes ?: return@launch
            // A single NEUTRAL choice is enough to show the toast and send nothing.
            if (purposes.containsValue(ConsentValue.NEUTRAL)) {
                events.send(
                    element = UiEvent.ShowToastEvent(
                        text = UiText.ResourceText(resId = StringIds.stringMissingConsentChoice),
                        duration = Toast.LENGTH_SHORT
                    )
                )
            } else {
                val answer = PrivacyDataAnswer()
                answer.privacyPurposeList.addAll(
                    elements = purposes.map { (type, value) ->
                        type.apply {
                            // YES maps to true and NO to false; NEUTRAL cannot reach here after
                            // the check above.
                            newValue = (value == ConsentValue.YES)
                        }
                    }
                )
                // Read after every newValue is set and before the answers are sent.
                val isConsentsUpdated = answer.isConsentsUpdated
                // Without a stored session the coroutine ends here; otherwise first() waits for
                // the single emission before tracking continues.
                buildAnswerLiveData(
                    session = privacySession ?: return@launch,
                    answer = answer
                ).asFlow().first()

                trackAction(actionName = appContext.getString(StringIds.stringBack))
                // Only the settings journey with changed consents keeps the screen open with the
                // warning flag; every other case finishes.
                if (parcours == PrivacyParcours.SETTINGS && isConsentsUpdated) {
                    _state.update { it.copy(displayWarningBeforeKillApp = true) }
                    PrivacyManager
                        .getInstance()
                        .getPrivacyCallback()
                        .getReportListener()
                        .onEvent(
                            Event.newBuilder()
                                .typeView()
                                .key(appContext.getString(StringIds.stringSave))
                                .build()
                        )
                } else {
                    events.send(UiEvent.OnFinishEvent)
                }
            }

        }
    }

    /**
     * Application context, used to resolve the string resources for event keys and values.
     */
    private val appContext get() = getApplication<Application>().applicationContext
}
