/*
 * Drives an OTP screen. On construction it requests an OTP for the given RuleView. A successful
 * result replaces the state with fresh Content. A failed one writes an error into existing Content
 * or, while still Loading, sends the mapped error as a navigation event. resendOtp and
 * submitOtpCode mark Content as submitting before their data call and clear that flag on failure,
 * while submitSmsCode only fills in the extracted code. State lives in one StateFlow, and toasts
 * and navigation go through two buffered channels that hand each event to a single collector.
 */
package ui.otp.code

import account2.AuthError
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.getErrorFromDataError
import app.contracts.OtpDataService
import app.contracts.RuleView
import auth.errors2.AuthErrorMapper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import app.config2.ReportListener
import app.base.ResourceIds
import account2.OtpNotification
import com.dalrera.android.services.common.api.data.DataError
import otp.OtpEvent
import otp.OtpEffect
import otp.OtpUiData
import otp.OtpUiState
import auth.ui.UiText

/**
 * ViewModel for the OTP screen.
 *
 * Manages state, calls [OtpDataService], and emits side effects and navigation as one-time events.
 *
 * @property otpParameter   The [RuleView] used to request the first OTP.
 * @property dataService    Facade over data and SMS operations.
 * @property eventRepository Provider of [ReportListener] for error reporting.
 * @property dispatcher     Dispatcher for data operations (defaults to [Dispatchers.IO]).
 */
class OtpViewModel(
    private val otpParameter: RuleView,
    private val dataService: OtpDataService<RuleView>,
    private val eventRepository: () -> ReportListener,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {

    companion object {
        private val logger = LoggerFactory.getLogger(OtpViewModel::class.java)
    }

    /**
     * Starts as Loading. Only a successful getOtp turns it into Content, and every other edit in
     * this class leaves Loading untouched.
     */
    private val uiStateFlow = MutableStateFlow<OtpUiState>(OtpUiState.Loading)

    /** Observable UI state as a [StateFlow]. */
    val uiState: StateFlow<OtpUiState> = uiStateFlow.asStateFlow()

    /**
     * Buffered, so send normally returns without waiting for a collector and suspends only when
     * the buffer is full. receiveAsFlow gives each effect to one collector and never replays it.
     */
    private val sideEffects = Channel<OtpEffect>(Channel.BUFFERED)

    /** Flow of one-time side effects such as [OtpEffect.ShowToast]. */
    val sideEffectFlow: Flow<OtpEffect> = sideEffects.receiveAsFlow()

    /**
     * Same delivery rules as sideEffects. Navigation events sent before the UI collects are held
     * in the buffer.
     */
    private val navigationEvents = Channel<OtpEvent>(Channel.BUFFERED)

    /** Flow of one-time navigation events. */
    val navigationFlow: Flow<OtpEvent> = navigationEvents.receiveAsFlow()

    init {
        // Starts the first request as soon as the ViewModel is built, so the UI sees Loading until
        // it finishes.
        viewModelScope.launch {
            submitOtp(otpParameter)
        }
    }

    /**
     * The request is the same for the first load and a resend. isResend only decides whether a
     * success toast follows.
     */
    private suspend fun submitOtp(parameter: RuleView, isResend: Boolean = false) {

        // Only the data call moves to dispatcher. State updates and channel sends stay on
        // viewModelScope's context.
        val result = withContext(dispatcher) {
            dataService.getOtp(parameter)
        }

        when (result) {
            is DataResult.Failure<*> -> {
                uiStateFlow.update { state ->
                    val authError = getErrorFromDataError(result.error)
                    val mappedError = AuthErrorMapper.mapOtpError(result.error as DataError<*>)

                    // The current state picks the failure path. With no content yet there is
                    // nowhere to show the error, so it goes out as navigation instead.
                    val resultState = when (state) {
                        is OtpUiState.Loading -> {
                            // A suspending send made inside update. The Loading state itself comes
                            // back unchanged.
                            navigationEvents.send(mappedError)
                            state
                        }

                        is OtpUiState.Content -> {
                            // Keeps the shown texts and code, so a failed resend leaves the
                            // earlier content in place, adds the message and ends submitting.
                            state.copy(
                                data = state.data.copy(
                                    errorMessage = mappedError.message,
                                    isSubmitting = false,
                                ),
                            )
                        }
                    }

                    resultState
                }
            }

            is DataResult.Success<*> -> {

                val notification = result.result as OtpNotification
                // Any notification that is not email gets the SMS texts and the resend label.
                val isSmsOtp = notification.isEmail().not()
                val infoText = if (isSmsOtp) ResourceIds.OTP_TITLE_SMS else ResourceIds.OTP_TITLE_EMAIL
                val hintText = if (isSmsOtp) ResourceIds.OTP_HINT_SMS else ResourceIds.OTP_HINT_EMAIL
                val instructionText = if (isSmsOtp) ResourceIds.OTP_INSTRUCTION_SMS else ResourceIds.OTP_INSTRUCTION_EMAIL
                // Only the SMS variant gets a resend label. For email, resendText ends up null.
                val resendButtonText = if (isSmsOtp) ResourceIds.OTP_RESEND else null
                val simPhoneNumber = readSmsCode()

                // The loaded content replaces whatever state was shown before.
                uiStateFlow.update {
                    // Built whole rather than copied, so a success also clears errorMessage,
                    // isSubmitting and any code filled in earlier.
                    OtpUiState.Content(
                        OtpUiData(
                            title = UiText.ResourceText(infoText),
                            subtitle = UiText.ResourceText(
                                instructionText,
                                notification.address.orEmpty(),
                            ),
                            resendText = resendButtonText?.let { UiText.ResourceText(it) },
                            isSms = notification.isSms(),
                            isEnabled = parameter.isEnabled(),
                            isVisible = parameter.isVisible(),
                            hint = UiText.ResourceText(hintText),
                            errorMessage = null,
                            isSubmitting = false,
                            code = null,
                            simPhoneNumber = simPhoneNumber,
                        ),
                    )
                }

                // The resend confirmation is sent once the new content is in place.
                if (isResend) {
                    // Sent only after the update above, so the toast follows the refreshed
                    // content.
                    val resendMessage = UiText.ResourceText(ResourceIds.OTP_RESEND_SUCCESS)
                    sideEffects.send(OtpEffect.ShowToast(resendMessage))
                }
            }
        }
    }

    /**
     * Returns the data service's sender address. Its result fills simPhoneNumber here and in
     * submitOtpCode.
     */
    private suspend fun readSmsCode(): String {
        return dataService.getSenderAddress()
    }

    /**
     * Carries the code the user entered. It is sent only after getOtpFor succeeds.
     */
    private suspend fun sendNavigationEvent(code: String) {
        val navEvent = OtpEvent.Submitted(code)

        navigationEvents.send(navEvent)
    }

    private suspend fun reportParsingError() {
        // The listener is fetched through eventRepository on every call. Each failed extraction
        // logs an error event under this fixed key and then shows a toast.
        eventRepository().onEvent(
            Event.newBuilder()
                .typeError()
                .key("opt_parsing_error")
                .build(),
        )

        val message = UiText.ResourceText(ResourceIds.OTP_PARSING_ERROR)

        sideEffects.send(OtpEffect.ShowToast(message))
    }

    /**
     * Requests a new OTP.
     *
     * Marks the content as submitting, then reloads it and shows a confirmation message.
     */
    fun resendOtp(parameter: RuleView) {
        viewModelScope.launch {
            // Example: in Content, isSubmitting flips to true here and returns to false when
            // submitOtp ends, through the failure copy or a fresh Content. In Loading nothing
            // changes here, and a failure becomes a navigation event.
            uiStateFlow.update { state ->
                when (state) {
                    OtpUiState.Loading -> state
                    is OtpUiState.Content -> {
                        state.copy(
                            data = state.data.copy(isSubmitting = true),
                        )
                    }
                }
            }
            // Runs in the same coroutine after the flag is set, so the submitting state is
            // published before the request starts.
            submitOtp(parameter, isResend = true)
        }
    }

    /**
     * Validates [otpCode].
     *
     * The phone number is refreshed and the content marked as submitting first; on success the
     * PIN code creation is opened, otherwise the error is shown.
     */
    fun submitOtpCode(parameter: RuleView, otpCode: String) {
        viewModelScope.launch {

            // Read before the update, so the Content copy carries the refreshed value together
            // with isSubmitting.
            val simPnoneNumer = readSmsCode()
            uiStateFlow.update { state ->
                when (state) {
                    is OtpUiState.Content -> {
                        state.copy(
                            data = state.data.copy(
                                isSubmitting = true,
                                simPhoneNumber = simPnoneNumer,
                            ),
                        )
                    }

                    else -> {
                        state
                    }
                }
            }

            // Validates the entered code on dispatcher while the UI shows the submitting state.
            val result = withContext(dispatcher) {
                dataService.getOtpFor(parameter, otpCode)
            }

            when (result) {
                is DataResult.Success<*> -> {
                    // On success the state is not touched, so isSubmitting stays true. Only the
                    // navigation event is sent.
                    sendNavigationEvent(otpCode)
                }

                is DataResult.Failure<*> -> {
                    val authError = getErrorFromDataError(result.error) as AuthError?
                    val error = AuthErrorMapper.mapOtpError(result.error as DataError<*>)
                    // Unlike submitOtp, a failure while the state is not Content changes nothing
                    // and sends no navigation.
                    uiStateFlow.update { state ->
                        when (state) {
                            is OtpUiState.Content -> {
                                state.copy(
                                    data = state.data.copy(
                                        errorMessage = error.message,
                                        isSubmitting = false,
                                    ),
                                )
                            }

                            else -> {
                                state
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Extracts the OTP code from [smsContent] and fills it in; reports a parsing error when none is found.
     */
    fun submitSmsCode(smsContent: String): Job {
        // The returned Job lets the caller wait for or cancel the extraction.
        return viewModelScope.launch {
            // Runs on viewModelScope's context, not on dispatcher. A null means no code was found
            // in the text.
            val code = dataService.extractOtpCode(smsContent)

            if (code != null) {
                uiStateFlow.update { state ->
                    when (state) {
                        is OtpUiState.Content -> {
                            // Only code changes here. errorMessage and isSubmitting keep their
                            // values.
                            state.copy(data = state.data.copy(code = code))
                        }

                        else -> {
                            // While Loading, a found code is dropped without any report.
                            state
                        }
                    }
                }
            } else {
                // Reached only for a null code, never for a code dropped because the state was
                // Loading.
                reportParsingError()
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
    }

}
