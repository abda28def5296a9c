/*
 * Shows a screen for choosing where a one-time password is sent. It gets a view model built from
 * the OTP parameter, starts loading media once, and draws content, a loading indicator or an error
 * view with retry, depending on the collected state. A second one-time effect passes each chosen
 * media from the view model's effects to the caller.
 */
package otpui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import account2.OtpMedia
import components.BaseDao2
import gen8.compose.custom.LoadingIndicator
import app.config2.ReportListener
import app.contracts.RuleView
import app.otp.media.ChooseOtpMediaScreenData
import auth.ui.UiState
import app.auth.theme.AppTheme

@Composable
fun ChooseOtpMediaScreen(
    otpParameter: RuleView,
    onOTPMediaChosen: (OtpMedia) -> Unit,
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(0.dp),
    getEventRepository: () -> ReportListener,
) {
    val viewModel: ChooseOtpMediaViewModel = viewModel(
        factory = ChooseOtpMediaViewModel.factory,
        extras = remember { ChooseOtpMediaViewModel.createExtras(otpParameter) },
    )
    val statusState = viewModel.stateFlow.collectAsState()
    val context = LocalContext.current

    // Keyed on Unit, so loading runs once when the screen enters composition; a later change to
    // otpParameter does not reload.
    LaunchedEffect(Unit) {
        viewModel.loadMedia(otpParameter)
    }

    // Reading the state value during composition makes this function recompose whenever the view
    // model emits new screen data.
    when (val status = uiState(statusState).uiState) {
        is UiState.IdleState -> ChooseOtpMediaContent(
            selectedNotification = uiState(statusState).mediaSelected,
            otpMedias = uiState(statusState).otpMedias,
            modifier = modifier,
            contentPadding = paddingValues,
            onContinue = { viewModel.submitSelectedMedia(context.resources) },
            onMediaSelected = viewModel::onMediaSelected,
        )
        is UiState.LoadingState -> LoadingIndicator(modifier = modifier)
        is UiState.ErrorState -> BaseDao2(
            modifier = modifier,
            message = AppTheme.strings.errorMessageId?.let { stringResource(id = it) },
            onRetry = { viewModel.loadMedia(otpParameter) },
        )
    }

    // Forwards the media chosen in the view model to the caller
    LaunchedEffect(Unit) {
        // Collection suspends for as long as the effect lives, so actions reach the caller until
        // the screen leaves composition.
        viewModel.effects.collect { action ->
            when (action) {
                is ChooseOtpMediaViewModel.OtpMediaAction.OtpMediaChosen -> {
                    onOTPMediaChosen(action.otpMedia)
                }
            }
        }
    }
}

/**
 * Unwraps the collected State so callers read its current value.
 */
private fun uiState(statusState: State<ChooseOtpMediaScreenData>) = statusState.value
