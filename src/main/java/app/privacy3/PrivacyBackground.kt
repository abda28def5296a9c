/*
 * Shows the privacy flow. The view model is obtained from the current ViewModelStoreOwner and
 * given the session, and its events are collected. While the view model's result flow holds dialog
 * data, a privacy dialog is drawn and its callbacks are routed through the private helpers here.
 * Confirming opt-in-all stores the opt-in response in local state. While that state is non-null, a
 * consents screen is drawn, and closing it resets the state to null.
 */
package app.privacy3

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.consents.ui.PrivacyConsentsScreen
import com.dalrera.android.services.privacy.model.PrivacyDataResponse
import com.dalrera.android.services.privacy.model.PrivacyParcours
import com.dalrera.android.services.privacy.model.PrivacyPurpose
import com.dalrera.android.services.privacy.model.PrivacySession
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger("")

/**
 * Calls onLogout on the view model whether or not the user confirmed. Only a confirmation reports
 * the opt-in-all parcours and stores the opt-in response, which makes the consents screen appear.
 */
private fun applyOptInAll(
    viewModel: PrivacyViewModel2,
    flowListener: PrivacyFlowListener?,
    dialogData: PrivacyInitialDialogData,
    state: MutableState<PrivacyDataResponse?>,
    confirmed: Boolean
) {
    viewModel.onLogout()

    if (confirmed) {
        flowListener?.onParcoursSelected(PrivacyParcours.REQUEST_OPTIN_ALL)
        state.value = dialogData.privacyDataResponseOptIn
    }
}

private fun updatePurposes(
    viewModel: PrivacyViewModel2,
    session: PrivacySession,
    privacyPurposeList: List<PrivacyPurpose>,
    accepted: Boolean
) {
    viewModel.updatePurposes(session, privacyPurposeList, accepted)
}

/**
 * The consents screen is drawn only while this state holds a response, so null removes it on the
 * next recomposition.
 */
private fun clearResponse(state: MutableState<PrivacyDataResponse?>) {
    state.value = null
}

@Composable
fun PrivacyBackground(
    modifier: Modifier = Modifier,
    flowListener: PrivacyFlowListener?,
    privacyActionListener: ConsentConfig,
    session: PrivacySession,
    appName: String,
    version: Int? = null
) {
    // checkNotNull throws IllegalStateException with this message when no owner is present in the
    // composition.
    val owner: ViewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    // The view model is scoped to the owner, so recompositions reuse the same instance. Extras
    // come from the owner's defaults when it has a default factory, otherwise they are empty.
    val viewModel: PrivacyViewModel2 = viewModel(
        viewModelStoreOwner = owner,
        extras = if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
    )
    val dialogDataState = viewModel.resultFlow.collectAsState()
    // Remembered across recompositions and starts as null, so the consents screen stays hidden
    // until opt-in-all is confirmed.
    val optInDetailsResponse = remember { mutableStateOf<PrivacyDataResponse?>(null) }

    // Keyed on session, so a new session cancels this block and reruns it, setting the session
    // before collecting again. collect suspends for as long as the flow runs.
    LaunchedEffect(session) {
        viewModel.setSession(session)
        viewModel.event.collect(ActionCollector(flowListener))
    }

    // Reading the value makes this composable recompose on result flow changes. When the value is
    // null, no dialog is drawn.
    val dialogData = dialogDataState.value
    if (dialogData != null) {
        val optOutResponse = dialogData.privacyDataResponseOptOut
        val optInResponse = dialogData.privacyDataResponseOptIn
        // Captures this dialogData, so the stored opt-in response is the one from the data the
        // dialog was built with.
        val handler = { confirmed: Boolean ->
            applyOptInAll(viewModel, flowListener, dialogData, optInDetailsResponse, confirmed)
        }

        privacyDialog(
            modifier,
            session,
            optOutResponse,
            optInResponse,
            appName,
            null, // version is the privacy notice's version, not the app icon the dialog takes here
            handler,
            { privacyPurposeList: List<PrivacyPurpose>, accepted: Boolean ->
                updatePurposes(viewModel, session, privacyPurposeList, accepted)
            },
            privacyActionListener,
            flowListener
        )
    }

    val optInDetails = optInDetailsResponse.value
    // Fixed, so the consents screen always opens in the opt-in details parcours.
    val parcours = PrivacyParcours.REQUEST_OPTIN_DETAILS

    if (optInDetails != null) {
        PrivacyConsentsScreen(
            session,
            parcours,
            optInDetails,
            false,
            false,
            privacyActionListener,
            flowListener,
            { clearResponse(optInDetailsResponse) }
        )
    }
}
