/*
 * Shows the privacy consent flow as a full-screen dialog and supplies the consent row, tri-state
 * switch and kill-app warning used to build it. PrivacyConsentsScreen gets a PrivacyViewModel from
 * the current ViewModelStoreOwner. It reads that view model's state to decide whether back presses
 * or outside taps may close the dialog, and passes the same state to PrivacyConsentsScreenContent.
 * Once the screen enters composition, it starts the parcours on the view model and then collects
 * the view model's event flow through ToastCollector. The warning view's button ends the whole
 * process through exitApp.
 */
package app.consents.ui

import android.app.Activity
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.config4.StringIds
import app.privacy3.buttonAllElevation
import app.privacy3.ConsentConfig
import app.privacy3.PrivacyFlowListener
import app.privacy3.PrivacyTheme
import app.privacy3.renderLink
import com.dalrera.android.services.privacy.model.PrivacyDataResponse
import com.dalrera.android.services.privacy.model.PrivacyParcours
import com.dalrera.android.services.privacy.model.PrivacyPurpose
import com.dalrera.android.services.privacy.model.PrivacySession
import com.dalrera.android.services.privacy.ui.widget.ConsentChoiceSwitch
import com.dalrera.android.services.privacy.ui.widget.ConsentValue
import app.config4.ConfigHolder
import util.ActivityResolver
import kotlin.system.exitProcess

@Composable
internal fun PrivacyConsentsScreen(
    session: PrivacySession,
    parcours: PrivacyParcours,
    dataResponse: PrivacyDataResponse? = null,
    forceWarningBeforeKillApp: Boolean,
    fromSetting: Boolean,
    privacyActionListener: ConsentConfig,
    listener: PrivacyFlowListener? = null,
    onDismiss: () -> Unit = {}
) {
    val context = LocalContext.current
    // Throws IllegalStateException when no owner is in scope. Otherwise the view model is created
    // or reused from that owner's store, so the same instance outlives recompositions.
    val viewModel: PrivacyViewModel = (LocalViewModelStoreOwner.current
        ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")).let {
        viewModel(viewModelStoreOwner = it)
    }
    // This value and appName are read again on every recomposition of this function, since neither
    // is remembered.
    val privacyUrl = ConfigHolder.INSTANCE.config.privacyPolicyUrl()
    val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
    
    // The value is read here for forkCondition, and the State object itself is passed on to the
    // content.
    val uiState = viewModel.state.collectAsState()

    // The dialog can only be dismissed while no kill warning is displayed
    val forkCondition = !uiState.value.displayWarningBeforeKillApp && (forceWarningBeforeKillApp || uiState.value.isError)
    
    // With forceWarningBeforeKillApp false and no error, forkCondition is false, so back presses
    // and outside taps are ignored. With forceWarningBeforeKillApp true and the warning not yet
    // displayed, both of them close the dialog. A dismiss request calls listener.onFinish before
    // onDismiss. usePlatformDefaultWidth = false lets the full-size Surface span the whole window.
    Dialog(
        onDismissRequest = remember(listener, onDismiss) { { listener?.onFinish(); onDismiss() } },
        properties = DialogProperties(
                dismissOnBackPress = forkCondition,
                dismissOnClickOutside = forkCondition,
                usePlatformDefaultWidth = false
            )
    ) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = PrivacyTheme.colorScheme.getSurface(),
            contentColor = PrivacyTheme.colorScheme.getOnSurface()
        ) {
            // onDismiss is passed straight through as onClose, rather than the onDismissRequest
            // lambda above. Closing through the content therefore skips onFinish unless the
            // content calls it through flowListener.
            PrivacyConsentsScreenContent(
                uiState,
                viewModel,
                privacyUrl,
                privacyActionListener,
                appName,
                forceWarningBeforeKillApp,
                flowListener = listener,
                onClose = onDismiss
            )
        }
    }
    // Keyed on Unit, this effect runs once when the screen enters composition and is cancelled
    // when the screen leaves. It is not restarted when session, parcours or the other parameters
    // change.
    LaunchedEffect(key1 = Unit) {
        viewModel.startParcours(
            session,
            parcours,
            dataResponse,
            fromSetting
        )
        // collect suspends for the rest of the effect's life, so it has to come after
        // startParcours. Event collection begins only once startParcours has returned.
        viewModel.eventFlow.collect(
            ToastCollector(
                listener, context, onDismiss, viewModel
            )
        )
    }
}

@Composable
internal fun ConsentItem(
    purpose: PrivacyPurpose,
    consentValue: ConsentValue,
    onChoiceChanged: (PrivacyPurpose, ConsentValue) -> Unit
) {
    // Both flags are restored after activity recreation through the saved-state registry.
    var isExpanded by rememberSaveable { mutableStateOf(false) }
    var aboutVisible by rememberSaveable { mutableStateOf(false) }
    
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Tapping anywhere on the header toggles the details and also hides the about text again.
        // Reopening a row therefore shows the link first.
        Row(
            modifier = Modifier
                .clickable { isExpanded = !isExpanded
                    aboutVisible = false }
                .padding(
                    horizontal = PrivacyTheme.dimensions.itemHorizontalPadding,
                    vertical = PrivacyTheme.dimensions.itemVerticalPadding
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The expand drawable is shown while the row is open, and the collapse drawable while
            // it is closed.
            Icon(
                modifier = Modifier
                    .size(PrivacyTheme.dimensions.iconSize),
                tint = PrivacyTheme.colorScheme.getOnSurface(),
                painter = if (isExpanded) painterResource(PrivacyTheme.drawables.expand) else painterResource(PrivacyTheme.drawables.collapse),
                contentDescription = null,
            )
            // A null shortQuestion renders as an empty title. weight(1f) gives the title all the
            // width left between the icon and the switch.
            Text(
                text = purpose.shortQuestion ?: "",
                modifier = Modifier
                    .padding(PrivacyTheme.dimensions.itemTitlePadding)
                    .weight(1f),
                color = PrivacyTheme.colorScheme.getOnSurface(),
                style = PrivacyTheme.typography.consentsItem
            )
            // The switch reports only the new value. The purpose is added here so the caller knows
            // which row changed.
            TriStateSwitch(consentValue) {
                onChoiceChanged(purpose, it)
            }
        }
        // Details , description A propos de
        if (isExpanded) {
            // The first padding acts as an outer margin and the background fills the area inside
            // it. The trailing 8dp padding then insets the text within that background.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = PrivacyTheme.dimensions.detailsHorizontalPadding,
                        vertical = PrivacyTheme.dimensions.detailsVerticalPadding
                    )
                    .background(PrivacyTheme.colorScheme.getSurfaceVariant())
                    .padding(8.dp, 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Question
                Text(
                    text = purpose.longQuestion ?: "",
                    color = PrivacyTheme.colorScheme.getOnSurfaceVariant(),
                    style = PrivacyTheme.typography.consentsItemDescription
                )
                // About text
                val about = purpose.about

                // The whole about block, spacer included, is skipped when about is null or empty.
                if (!about.isNullOrEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    // Crossfade passes its target state, 0f or 1f, into this lambda and animates
                    // between the two over 200 ms. While aboutVisible is false, the link is drawn
                    // at alpha 1 and the about text is not composed. Once aboutVisible is true,
                    // the link stays in the layout at alpha 0 and the about text is drawn at alpha
                    // 1.
                    Crossfade(
                        targetState = if (aboutVisible) 1f else 0f,
                        animationSpec = tween(200),
                        label = ""
                    ) { alpha ->
                        renderLink(
                            modifier = Modifier.alpha(1f - alpha),
                            text = stringResource(StringIds.stringSettings),
                            link = "",
                            values = PaddingValues(
                                vertical = 8.dp,
                            ),
                            textStyle = PrivacyTheme
                                .typography
                                .link,
                            onClick = { _, _ -> aboutVisible = true }
                        )
                        // The about text is composed only after the link has been tapped, so no
                        // height is reserved for it beforehand.
                        if (aboutVisible) {
                            Text(
                                text = about,
                                modifier = Modifier.alpha(alpha),
                                color = PrivacyTheme
                                    .colorScheme
                                    .getOnSurfaceVariant(),
                                style = PrivacyTheme
                                    .typography
                                    .consentsItemMore
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun TriStateSwitch(
    value: ConsentValue,
    onChoiceChanged: (ConsentValue) -> Unit
) {
    // factory builds the ConsentChoiceSwitch once per AndroidView instance. update applies the
    // value and listener again on later recompositions, so the view tracks the latest state and
    // callback rather than those captured at creation.
    AndroidView(
        factory = { context -> ConsentChoiceSwitch(context) },
        update = { switch ->
            switch.setChoice(value)
            switch.setOnChoiceChangedListener(onChoiceChanged)
        }
    )
}

/**
 * Declared on ColumnScope so that weight(1f) is available. The message box takes all the height
 * the button leaves free, which centres the text and keeps the button at the bottom.
 */
@Composable
fun ColumnScope.WarningViewBeforeKillApp() {
    val context = LocalContext.current
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = stringResource(StringIds.killAppWarning),
            modifier = Modifier.padding(20.dp),
            color = PrivacyTheme.colorScheme.getOnSurface(),
            style = PrivacyTheme.typography.consentsIntro,
        )
    }
    // Because padding comes after defaultMinSize, the 20dp on each side counts toward
    // buttonMinHeight. Tapping the button resolves the activity from the context and ends the app
    // through exitApp.
    Button(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = PrivacyTheme.dimensions.buttonMinHeight)
            .padding(20.dp),
        onClick = { ActivityResolver.findActivity(context).exitApp() },
        shape = PrivacyTheme.shapes.consentsSaveButton,
        colors = ButtonDefaults.buttonColors(
            contentColor = PrivacyTheme.colorScheme.getOnPrimary(),
            containerColor = PrivacyTheme.colorScheme.getPrimary(),
        ),
        elevation = buttonAllElevation(PrivacyTheme.dimensions.buttonElevation),
        border = BorderStroke(
            PrivacyTheme.dimensions.borderWidth,
            PrivacyTheme.colorScheme.getPrimary(),
        ),
        content = PrivacyConsentsComposables.secondaryButtonLabelLambda,
        contentPadding = PaddingValues(
            vertical = PrivacyTheme.dimensions.buttonVerticalPadding,
        ),
    )
}

// Finishes the task's activities if any, then terminates the process
internal fun Activity?.exitApp() {
    // With a null receiver nothing is finished, but exitProcess below still runs.
    this?.finishAffinity()
    // exitProcess never returns, so any code after a call to exitApp never runs.
    exitProcess(2)
}
