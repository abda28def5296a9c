/*
 * Builds the OTP code screen from an OtpViewModel made for the given RuleView, and shows either a
 * loading indicator or the code form depending on the collected uiState. Two effects start on
 * first composition and keep collecting for as long as the screen stays composed. One sends the
 * navigation flow to OtpStateCollector, the other sends the side-effect flow to
 * ToastEffectCollector. Form actions, resend, submit, link click and received SMS results, go
 * through small private helpers to the ViewModel or to the navigation callback.
 */
package ui.otp.code

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.authentication.DalreraAuthentication
import gen8.compose.custom.LoadingIndicator
import app.contracts.InternalOtpFactory
import app.contracts.RuleView
import com.google.android.gms.auth.api.phone.SmsRetriever
import otp.OtpEvent
import otp.OtpUiState

/**
 * Tela de entrada do código OTP: exibe um indicador de carregamento ou o formulário do código e encaminha os
 * eventos de navegação e os efeitos emitidos pelo [OtpViewModel].
 */
@Composable
fun EnterOtpCodeScreen(
    otpParameter: RuleView,
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues(0.dp),
    navigateToChooseOtpMedia: () -> Unit,
    onContinue: (ReportListener) -> Unit,
    onError: (OtpEvent.Failed) -> Unit,
    content: @Composable (() -> Unit)? = null,
) {
    // The initializer runs only when no OtpViewModel is stored yet for the current owner, so a
    // later otpParameter does not replace an existing ViewModel; remember only keeps the factory
    // lambda stable across recompositions.
    val viewModel: OtpViewModel = viewModel(
        initializer = remember(otpParameter) {
            {
                createViewModel(otpParameter)
            }
        },
    )

    // Each new uiState value triggers recomposition and picks the branch below.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    // Keyed on Unit, so collection starts once, is not restarted when onContinue or onError
    // change, and is cancelled when the screen leaves composition.
    LaunchedEffect(Unit) {
        viewModel.navigationFlow.collect(
            OtpStateCollector(
                onContinue = onContinue,
                onError = onError,
            ),
        )
    }

    LaunchedEffect(Unit) {
        // Uses the context read at first composition for every ShowToast effect.
        viewModel.sideEffectFlow.collect(ToastEffectCollector(context))
    }

    // Copying the delegated state into a local value is what allows smart casts in the branches.
    when (val current = uiState) {
        is OtpUiState.Loading -> LoadingIndicator(modifier)

        is OtpUiState.Content -> {
            val form = current.data

            InsertOtpContent(
                model = form,
                onSecondaryLinkClick = if (current.data.canResend) {
                    // A resend handler is supplied only when canResend is true; otherwise null is
                    // passed.
                    remember(viewModel, otpParameter) {
                        {
                            submitOtp(viewModel, otpParameter)
                        }
                    }
                } else {
                    null
                },
                onContinue = remember(viewModel, otpParameter) {
                    {
                        // it is the code typed in the form, submitted together with the current
                        // otpParameter.
                        setOtpCode(viewModel, otpParameter, it)
                    }
                },
                onLinkClick = remember(navigateToChooseOtpMedia) {
                    {
                        invokeAction(navigateToChooseOtpMedia)
                    }
                },
                modifier = modifier,
                paddingValues = values,
                onOtpSmsReceived = remember(viewModel) {
                    { result -> handleSmsResult(viewModel, result) }
                },
                getEventRepository = remember { ::createListener },
                extraContent = content,
            )
        }
    }
}

/**
 * Repassa ao ViewModel a mensagem SMS contida no resultado da activity.
 */
private fun handleSmsResult(
    viewModel: OtpViewModel,
    result: ActivityResult,
) {
    // Only a successful result that carries data is considered; if the SMS message extra is
    // absent, nothing is submitted.
    if (result.resultCode == Activity.RESULT_OK && result.data != null) {
        result.data?.let { intent: Intent? ->
            intent?.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)?.let {
                viewModel.submitSmsCode(it)
            }
        }
    }
}

/**
 * This asks the DalreraAuthentication singleton on every call instead of caching it, since callers
 * receive it as a function reference.
 */
private fun createListener() = DalreraAuthentication.getInstance().authenticationCallback.primaryProvider

/**
 * The dataService is chosen by InternalOtpFactory for this parameter, and the event repository is
 * passed as the createListener reference rather than its result.
 */
private fun createViewModel(
    internalOtpParameter: RuleView,
): OtpViewModel = OtpViewModel(
    otpParameter = internalOtpParameter,
    dataService = InternalOtpFactory.getDataService(internalOtpParameter),
    eventRepository = ::createListener,
)

@Suppress("NOTHING_TO_INLINE")
private inline fun invokeAction(crossinline action: () -> Unit) = action()

private fun submitOtp(
    viewModel: OtpViewModel,
    internalOtpParameter: RuleView,
) = viewModel.resendOtp(internalOtpParameter)

private fun setOtpCode(
    viewModel: OtpViewModel,
    otpParameter: RuleView,
    code: String,
) = viewModel.submitOtpCode(otpParameter, code)
