/*
 * Drives a screen where the user picks a one-time-password delivery medium. loadMedia fetches the
 * media off the main thread, keeps the raw list and publishes UI models or an error through the
 * state flow. onMediaSelected records the chosen key. submitSelectedMedia matches that key against
 * the raw list, reports a user-action event and sends a one-shot OtpMediaChosen effect. The
 * factory only works when the ViewModel is obtained with the extras from createExtras.
 */
package otpui

import account2.OtpMedia
import android.content.res.Resources
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import app.authentication.DalreraAuthentication
import app.config2.ReportListener
import app.contracts.InternalOtpFactory
import app.contracts.OtpDataService
import app.contracts.RuleView
import app.otp.media.ChooseOtpMediaScreenData
import app.otp.media.toUiModel
import auth.errors2.AuthErrorMapper
import auth.ui.UiState
import auth.ui.UiText
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import app.base.ResourceIds

data class ChooseOtpMediaViewModel(
    private val dataService: OtpDataService<RuleView>,
    private val getStatRepository: () -> ReportListener,
) : ViewModel() {
    /**
     * The screen shows loading until loadMedia publishes either an idle state with media or an
     * error.
     */
    private val state = MutableStateFlow(ChooseOtpMediaScreenData(uiState = UiState.LoadingState))
    val stateFlow: StateFlow<ChooseOtpMediaScreenData> = state.asStateFlow()

    /**
     * A default Channel has no buffer, so each effect goes to exactly one collector and is
     * consumed once, unlike the replayed state.
     */
    private val effectChannel = Channel<OtpMediaAction>(onUndeliveredElement = {})
    val effects: Flow<OtpMediaAction> = effectChannel.receiveAsFlow()

    /**
     * Holds the full OtpMedia objects because state carries only UI models. It stays empty until
     * loadMedia succeeds, so an earlier submit always takes the not-found branch.
     */
    private var media = emptyList<OtpMedia>()

    sealed interface OtpMediaAction {
        data class OtpMediaChosen(val otpMedia: OtpMedia) : OtpMediaAction
    }

    fun submitSelectedMedia(resources: Resources) {
        val option = state.value.mediaSelected
        // Matches on the media string. If several entries share it, the first one wins.
        media.firstOrNull { it.media == option }?.let { selectedMedia ->
            getStatRepository()
                .onEvent(
                    event = Event
                        .newBuilder()
                        .typeUserAction()
                        .key(resources.getString(ResourceIds.statOtpMediaKey))
                        .value(selectedMedia.media)
                        .build(),
                )
            emitMediaChosen(selectedMedia)
        } ?: run {
            // Reached when nothing matches the current selection, including when no media has been
            // loaded yet.
            updateStatus(status = UiText.ResourceText(ResourceIds.otpMediaNotFoundError))
        }
    }

    fun onMediaSelected(media: String) {
        state.update { it.copy(mediaSelected = media) }
    }

    private fun updateStatus(status: UiText) {
        state.update { state ->
            state.copy(uiState = UiState.ErrorState(status))
        }
    }

    private fun emitMediaChosen(otpMedia: OtpMedia) {
        // send suspends until a collector takes the effect, so it runs in a coroutine rather than
        // blocking the caller.
        viewModelScope.launch {
            effectChannel.send(
                OtpMediaAction.OtpMediaChosen(otpMedia),
            )
        }
    }

    fun loadMedia(parameter: RuleView) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) { dataService.getOtpState(parameter) as DataResult<List<OtpMedia>> }
            when (result) {
                is DataResult.Failure -> updateStatus(status = AuthErrorMapper.mapOtpError(result.error as DataError<*>).message)
                is DataResult.Success -> {
                    // The raw list is stored before mapping, so entries that toUiModel turns into
                    // null can still be matched on submit.
                    media = result.result
                    // mapNotNull drops entries without a UI model. If every entry is dropped, the
                    // empty-list error is shown even though media is non-empty.
                    val medias = result.result.mapNotNull { media ->
                        media.toUiModel()
                    }

                    state.update { state ->
                        if (medias.isEmpty()) {
                            state.copy(uiState = UiState.ErrorState(message = UiText.ResourceText(ResourceIds.otpMediaEmptyError)))
                        } else {
                            state.copy(
                                uiState = UiState.IdleState,
                                otpMedias = medias,
                            )
                        }
                    }
                }
            }
        }
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(ChooseOtpMediaViewModel::class.java)

        /**
         * The returned extras must be passed along with factory when requesting this ViewModel, or
         * create fails.
         */
        fun createExtras(otpParameter: RuleView): CreationExtras {
            val extras = MutableCreationExtras()
            extras[KeyDataService] = InternalOtpFactory.getDataService(otpParameter)
            return extras
        }

        private data object KeyDataService : CreationExtras.Key<OtpDataService<RuleView>>

        val factory = object : ViewModelProvider.Factory {

            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // checkNotNull throws IllegalStateException with this message when the extras lack
                // the data service.
                val dataService = checkNotNull(extras[KeyDataService]) { "Data service must be set in CreationsExtras" }

                // The report listener is passed as a lambda, so the provider is looked up on each
                // submit rather than once at creation.
                return ChooseOtpMediaViewModel(
                    dataService,
                    { DalreraAuthentication.getInstance().authenticationCallback.primaryProvider },
                ) as T
            }
        }
    }
}
