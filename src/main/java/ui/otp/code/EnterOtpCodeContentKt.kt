/*
 * Renders the one-time code entry screen as a scrollable column with a title, body text, a numeric
 * field, an optional error, a continue button, helper text, links and an optional extra slot. The
 * typed code sits in a remembered string state, and the error sits in a separate state; editing
 * the field clears the error. When the model carries an initial code, a coroutine types it in one
 * character at a time, logs an automatic user-action event and submits it. The button logs a
 * manual event instead. When SMS retrieval is enabled, a broadcast receiver hands consent intents
 * to an activity-result launcher, and it is unregistered when the effect leaves.
 */
package ui.otp.code

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.auth.theme.AppTheme
import app.compose.textfield.AuthentUiLink
import androidx.compose.material3.OutlinedTextField
import app.compose.textfield.PrimaryButton
import app.config2.ReportListener
import app.base.ResourceIds
import auth.ui.UiText
import auth.ui.safeOuterPaddingValuesForScreen
import com.dalrera.android.services.common.api.data.Event
import com.google.android.gms.auth.api.phone.SmsRetriever
import kotlin.math.min
import kotlinx.coroutines.delay
import org.slf4j.LoggerFactory
import otp.OtpUiData

private val screenTag = LoggerFactory.getLogger("EnterOtpCodeContent")



@Composable
public fun InsertOtpContent(
    model: OtpUiData,
    onContinue: (code: String) -> Unit,
    onLinkClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(0.dp),
    onSecondaryLinkClick: (() -> Unit)?,
    onOtpSmsReceived: (result: ActivityResult) -> Unit,
    getEventRepository: () -> ReportListener,
    extraContent: (@Composable () -> Unit)? = null,
) {

    val context = LocalContext.current

    val codeState = remember { mutableStateOf("") }
    // The error state is keyed on the model's initial error, so a new initial error from the model
    // replaces whatever the user cleared or saw before.
    val errorState: MutableState<UiText?> = remember(model.initialErrorText()) { mutableStateOf(model.initialErrorText()) }

    // This is read below as a state value, so it is used both for inset consumption and as
    // padding.
    val paddingValuesState = safeOuterPaddingValuesForScreen(paddingValues)

    val initialCode = model.initialCode()

    // The effect restarts whenever the initial code changes, which cancels any typing animation
    // still running for the previous code.
    LaunchedEffect(initialCode) {

        val initialCarePathOtp = model.initialCode() ?: ""

        // A null or blank initial code does nothing, so the user types manually.
        @Suppress("ControlFlowWithEmptyBody")
        if (initialCarePathOtp.isBlank()) {
            // keep empty
        } else {
            // This event is tagged with the automatic value label to tell prefilled submissions
            // apart from button presses, which use the manual label.
            getEventRepository()
                .onEvent(
                    Event.newBuilder()
                        .typeUserAction()
                        .key(context.getString(ResourceIds.eventKeyLabel))
                        .value(context.getString(ResourceIds.autoValueLabel))
                        .build()
                )

            // simulate typing
            codeState.updateStateText("")
            // For example, "123" shows "1", then "12", then "123", with 200 ms after each, so
            // onContinue runs about 600 ms after the effect starts.
            for (i in initialCarePathOtp.indices) {
                // Because i is always below the length here, this is simply i + 1.
                val trimmedEnd = min(i + 1, initialCarePathOtp.length)
                val subcode = initialCarePathOtp.substring(0, trimmedEnd)
                codeState.updateStateText(subcode)
                delay(200)
            }
            // This submits the initial code itself rather than the field's current text, and it
            // fires without the button's enabled check.
            onContinue(initialCarePathOtp)
        }
    }

    val smsSender = model.smsSender()

    // The launcher and receiver exist only while this flag is true, so switching it off disposes
    // the effect and unregisters the receiver.
    if (model.smsRetrievalEnabled()) {
        // The consent activity's result goes straight to onOtpSmsReceived and is not read here.
        val activityResultLauncher = rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult(),
            onResult = onOtpSmsReceived)

        DisposableEffect(context, smsSender) { // when smsSender changes, startSmsUserConsent must be called again
            // The receiver is created fresh for each effect run, and any intent it passes to the
            // lambda is launched through the launcher above.
            val smsRetrieverReceiver = SmsRetrieverReceiver { intent -> activityResultLauncher.launch(intent) }
            SmsRetriever.getClient(context).startSmsUserConsent(model.smsSender())

            val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)

            // Android 13 and later take an explicit export flag, and the receiver is exported so
            // the broadcast can arrive. On both branches, SEND_PERMISSION limits delivery to
            // senders that hold that permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(smsRetrieverReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED)
            } else {
                context.registerReceiver(smsRetrieverReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null)
            }

            // Returning this disposable ties unregistering to the same context and receiver
            // instance that were registered.
            SmsReceiverDisposable(context, smsRetrieverReceiver)
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .consumeWindowInsets(paddingValuesState.value)
            .padding(paddingValuesState.value)
            .padding(
                horizontal = AppTheme.spacing.horizontal,
                vertical = AppTheme.spacing.vertical
            ),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = model.titleText().asString(),
            modifier = Modifier.padding(bottom = AppTheme.spacing.small),
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            text = model.bodyText().asString(),
            style = MaterialTheme.typography.bodyMedium
        )
        Text(
            text = stringResource(id = ResourceIds.enterCodeLabel),
            modifier = Modifier.padding(bottom = AppTheme.spacing.medium),
            style = MaterialTheme.typography.bodyMedium
        )
        // Any edit clears the error before storing the new text, so a stale error disappears as
        // soon as the user types.
        OutlinedTextField(
            value = codeState.readStateText(),
            onValueChange = { code ->
                errorState.setErrorState(null)
                codeState.setStateValue(code)
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = AppTheme.spacing.medium),
            trailingIcon = null,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number
            )
        )

        // The error is read once per composition, so the message appears or disappears on the next
        // recomposition after the state changes.
        val localError = errorState.readErrorState()

        if (localError != null) {
            Text(
                text = localError.asString(),
                color = AppTheme.colors.error,
                style = AppTheme.typography.caption,
            )
        }

        // The button is enabled only when the field is not blank and the model is not loading. On
        // click, it logs the manual event and then submits the field's current text.
        PrimaryButton(
            text = stringResource(id = ResourceIds.continueLabel),
            onClick = {
                getEventRepository()
                    .onEvent(
                        Event.newBuilder()
                            .typeUserAction()
                            .key(context.getString(ResourceIds.eventKeyLabel))
                            .value(context.getString(ResourceIds.manualValueLabel))
                            .build()
                    )

                onContinue(codeState.readStateText())
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = AppTheme.spacing.medium),
            enabled = !codeState.readStateText().isBlank() && !model.isLoading(),

            )

        val helper = model.helperText()
        if (helper != null) {
            Text(
                text = helper.asString(),
                modifier = Modifier.padding(bottom = AppTheme.spacing.medium),
                color = AppTheme.colors.secondary,
                style = AppTheme.typography.body
            )
        }

        // The link section needs both a non-null callback and the model's flag. A null callback
        // hides the section even when the model asks to show it.
        if (onLinkClick != null && model.showLinkSection()) {

            Text(
                text = stringResource(id = ResourceIds.linkPromptLabel),
                style = MaterialTheme.typography.bodyLarge
            )

            AuthentUiLink(
                text = stringResource(id = ResourceIds.linkLabel),
                onClick = onLinkClick,
                modifier = Modifier,
            )
        }

        // The secondary link follows the same rule: it is shown only when the callback is non-null
        // and the model flag is true.
        if (onSecondaryLinkClick != null && model.showSecondaryLink()) {
            AuthentUiLink(
                text = model.secondaryLinkText().asString(),
                onClick = onSecondaryLinkClick,
            )
        }

        // Extra content is placed last, below all links, inside the same scrolling column.
        extraContent?.invoke()
    }
}

private fun MutableState<String>.readStateText(): String {
    return this.value
}

private fun MutableState<String>.setStateValue(value: String) {
    this.value = value
}

/**
 * This public wrapper lets code outside this file set the code text, while the plain setter stays
 * private.
 */
public fun MutableState<String>.updateStateText(value: String) {
    this.setStateValue(value)
}

private fun MutableState<UiText?>.readErrorState(): UiText? {
    return this.value
}

private fun MutableState<UiText?>.setErrorState(value: UiText?) {
    this.value = value
}
