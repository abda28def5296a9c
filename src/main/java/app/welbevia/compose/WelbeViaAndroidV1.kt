/*
 * Watches three state flows of the view model and renders what each one holds: a popup in a
 * dialog, a banner aligned to the top or bottom, and a vote that starts the review flow instead of
 * drawing anything. Each button callback asks the view model for the action to apply and passes it
 * to a local dispatch, which picks one of the caller's callbacks by the action's type. Display is
 * reported through effects keyed on the message. The private composables below lay out the banner,
 * the popup texts and the buttons.
 */
package app.welbevia.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import inapp.messages.ButtonAction
import inapp.messages.ButtonAxis
import inapp.messages.ButtonStyle
import inapp.messages.InAppMessage
import kotlin.jvm.internal.Ref

/**
 * Shows the in-app messages that [inAppViewModel] publishes for the current screen: the popup as a
 * dialog, the banner at the top or bottom of the screen, and the in-app vote as the store's review
 * flow. A button's action is tracked by the view model first; a close action is then reported as a
 * dismissal, a "close forever" action as a disabled message, any other action as a click.
 */
@Composable
fun WelbeViaAndroidV1(
    windowSizeClass: WindowSizeClass,
    inAppViewModel: InAppViewModel,
    onMessageDisplayed: (InAppMessage) -> Unit,
    onMessageDismissed: (InAppMessage) -> Unit,
    onCtaClicked: (InAppMessage, ButtonAction) -> Unit,
    onMessageDisabled: (InAppMessage) -> Unit,
) {
    val popup by inAppViewModel.popupEventStateFlow.collectAsState()
    val banner by inAppViewModel.bannerEventStateFlow.collectAsState()
    val vote by inAppViewModel.voteEventStateFlow.collectAsState()
    val context = LocalContext.current

    // A close action becomes a dismissal and a close-forever action a disabled message; every
    // other action is reported as a click carrying that action.
    fun dispatch(message: InAppMessage, action: ButtonAction) = when (action) {
        is ButtonAction.CloseAction -> onMessageDismissed(message)
        is ButtonAction.CloseForeverAction -> onMessageDisabled(message)
        else -> onCtaClicked(message, action)
    }

    // The effect is keyed on the message, so onMessageDisplayed runs when a popup first appears or
    // is replaced by another, not on each recomposition.
    popup?.let { message ->
        LaunchedEffect(message) { onMessageDisplayed(message) }
        val sideBySide = Ref.BooleanRef().apply {
            element = when (message.buttonAxis) {
                ButtonAxis.HORIZONTAL -> true
                ButtonAxis.VERTICAL -> false
                // The message's own axis wins; without one the width class decides, so on a Medium
                // or Expanded window the buttons sit side by side and on a Compact one they stack.
                null -> windowSizeClass.widthSizeClass != WindowWidthSizeClass.Compact
            }
        }
        // A back press or a tap outside goes through dismissPopup, and the action it returns is
        // dispatched the same way as the close button's.
        Dialog(onDismissRequest = { dispatch(message, inAppViewModel.dismissPopup()) }) {
            Surface(shape = MaterialTheme.shapes.medium) {
                PopupContent(
                    sideBySide,
                    message,
                    onButton1Action = { dispatch(message, inAppViewModel.consumePopupAction()) },
                    onButton2Action = { dispatch(message, inAppViewModel.consumePopupSecondaryAction()) },
                    onLinkAction = { dispatch(message, inAppViewModel.consumePopupDismiss()) },
                    onButtonCloseAction = { dispatch(message, inAppViewModel.dismissPopup()) },
                ).renderPopupContent()
            }
        }
    }

    banner?.let { message ->
        LaunchedEffect(message) { onMessageDisplayed(message) }
        // The full-width Box lets the banner align to TopCenter when gravityTop is set and to
        // BottomCenter otherwise.
        Box(Modifier.fillMaxWidth()) {
            // On close, a banner without its own close action is reported as a plain dismissal,
            // and one whose close action is CloseForeverAction is reported as disabled. The view
            // model's close runs before the callback.
            InAppBanner(
                banner = message,
                modifier = Modifier.align(if (message.gravityTop) Alignment.TopCenter else Alignment.BottomCenter),
                onAction = { dispatch(message, inAppViewModel.consumeBannerSecondaryAction()) },
                onClose = {
                    val action = message.buttonCloseAction ?: ButtonAction.CloseAction
                    BannerCloseAction(inAppViewModel).invoke()
                    dispatch(message, action)
                },
            )
        }
    }

    vote?.let { state ->
        LaunchedEffect(state) {
            // Keyed on the vote state, so the review is requested once per new state. On success
            // the vote view is tracked and the message is reported as shown and then at once as
            // dismissed. On error the step is sent prefixed with "in_app_vote_", a Throwable that
            // is not an Exception is sent as null, and the message is dismissed as well.
            requestReview(
                context,
                onSuccess = {
                    inAppViewModel.trackVoteView(state.message, state.screenName)
                    onMessageDisplayed(state.message)
                    onMessageDismissed(state.message)
                },
                onError = { step, cause, exception ->
                    inAppViewModel.reportVoteError(state.message, "in_app_vote_$step", cause, exception as? Exception)
                    onMessageDismissed(state.message)
                },
            )
        }
    }
}

@Composable
private fun InAppBanner(
    banner: InAppMessage.Banner,
    modifier: Modifier,
    onAction: () -> Unit,
    onClose: () -> Unit,
) {
    // The banner's own colors override the theme, and textColor is also the fallback color of the
    // close mark.
    val textColor = banner.textColor?.let { Color(it) } ?: MaterialTheme.colorScheme.onPrimaryContainer
    // Modifier order matters: the margin is applied outside the background, so it stays uncolored,
    // while the 8 dp padding falls inside the colored area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(banner.margin.dp)
            .background(banner.backgroundColor?.let { Color(it) } ?: MaterialTheme.colorScheme.primaryContainer)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 gives the texts all the leftover width, pushing the optional button and the
        // close mark to the row's end.
        Column(Modifier.weight(1f)) {
            banner.title?.let { Text(it, color = textColor, style = MaterialTheme.typography.titleSmall) }
            banner.description?.let { Text(it, color = textColor, style = MaterialTheme.typography.bodySmall) }
        }
        banner.buttonLabel?.let { label -> MessageButton(label, banner.buttonStyle, onAction) }
        TextButton(onClick = onClose) {
            Text("\u00D7", color = banner.buttonCloseColor?.let { Color(it) } ?: textColor)
        }
    }
}

@Composable
private fun MessageButton(label: String, style: ButtonStyle?, onClick: () -> Unit) {
    // A null style, or any style other than SECONDARY and LINK, gives a filled button.
    when (style) {
        ButtonStyle.SECONDARY -> OutlinedButton(onClick = onClick) { Text(label) }
        ButtonStyle.LINK -> TextButton(onClick = onClick) { Text(label) }
        else -> Button(onClick = onClick) { Text(label) }
    }
}

@Composable
private fun PopupTexts(popup: InAppMessage.Popup, onButtonCloseAction: () -> Unit) {
    // The close mark sits alone at the top end. With no color given it uses Unspecified, so the
    // text keeps its default color.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
        TextButton(onClick = onButtonCloseAction) {
            Text("\u00D7", color = popup.buttonCloseColor?.let { Color(it) } ?: Color.Unspecified)
        }
    }
    popup.title?.let { Text(it, style = MaterialTheme.typography.titleLarge) }
    popup.description?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
    popup.cgu?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
}

/** The popup with its two buttons in one row. */
@Composable
internal fun showPopupContentSideBySide(
    modifier: Modifier,
    popup: InAppMessage.Popup,
    onButton1Action: () -> Unit,
    onButton2Action: () -> Unit,
    onLinkAction: () -> Unit,
    onButtonCloseAction: () -> Unit,
) {
    Column(modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        PopupTexts(popup, onButtonCloseAction)
        // Button 2 is placed before button 1 with End arrangement, so button 1 ends up rightmost;
        // the link, when present, gets its own line below the row.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
            popup.button2Label?.let { MessageButton(it, popup.button2Style, onButton2Action) }
            popup.button1Label?.let { MessageButton(it, popup.button1Style, onButton1Action) }
        }
        popup.linkLabel?.let { MessageButton(it, ButtonStyle.LINK, onLinkAction) }
    }
}

/** The popup with its buttons one under the other. */
@Composable
internal fun showPopupContentVerticallyStacked(
    modifier: Modifier,
    popup: InAppMessage.Popup,
    onButton1Action: () -> Unit,
    onButton2Action: () -> Unit,
    onLinkAction: () -> Unit,
    onButtonCloseAction: () -> Unit,
) {
    Column(
        modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        PopupTexts(popup, onButtonCloseAction)
        // When stacked, button 1 comes first above button 2, the link comes last, and all are
        // centered.
        popup.button1Label?.let { MessageButton(it, popup.button1Style, onButton1Action) }
        popup.button2Label?.let { MessageButton(it, popup.button2Style, onButton2Action) }
        popup.linkLabel?.let { MessageButton(it, ButtonStyle.LINK, onLinkAction) }
    }
}

/**
 * The in-app messages' debug panel: the current context (screen) the messages are asked for and
 * the messages' events of this session.
 */
@Composable
fun InAppDebugView(viewModel: InAppViewModel, onDismiss: () -> Unit) {
    // Events are collected as state, so each new event redraws the panel; a null currentContext is
    // shown as "-".
    val events by viewModel.debugEvents.collectAsState()
    Surface(color = MaterialTheme.colorScheme.surfaceVariant, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "In-app messages: ${viewModel.currentContext ?: "-"}",
                    style = MaterialTheme.typography.labelLarge,
                    modifier = Modifier.weight(1f)
                )
                TextButton(onClick = onDismiss) { Text("\u00D7") }
            }
            // The list is capped at 160 dp high and scrolls past that.
            LazyColumn(Modifier.heightIn(max = 160.dp)) {
                items(events) { Text(it, style = MaterialTheme.typography.bodySmall) }
            }
        }
    }
}
