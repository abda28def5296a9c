/*
 * Builds a Compose consent dialog for privacy purposes. privacyDialog gets a PrivacyViewModel,
 * starts collecting its action events, gives it the session and both responses once, and then
 * renders showPrivacyDialogContent inside a Dialog from the view model's observed state. The
 * content shows an optional app icon, the pseudo and title lines, an HTML explanation with links,
 * a scrollable header with a hand-drawn scroll indicator, and the deny-all, customize and accept
 * controls. Accept-all and deny-all pass the whole purpose list to the caller, then advance the
 * view model flow, then log the label. renderHtmlText turns Android spans into an AnnotatedString
 * so that links in the HTML stay clickable.
 */
package app.privacy3

import android.graphics.Bitmap
import android.graphics.Canvas as AndroidCanvas
import android.graphics.Typeface
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import androidx.annotation.DrawableRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import app.config4.PrivacyManager
import app.config4.R
import com.dalrera.android.services.privacy.model.PrivacyDataResponse
import com.dalrera.android.services.privacy.model.PrivacyPurpose
import com.dalrera.android.services.privacy.model.PrivacySession
import kotlinx.coroutines.launch

/**
 * Shows the privacy consent dialog.
 *
 * @param session The current privacy session.
 *
 * @param firstResponse The first privacy data response, handed to the view model.
 *
 * @param secondResponse The second privacy data response, handed to the view model.
 *
 * @param appName The name of the app that the dialog belongs to.
 *
 * @param appIconRes The resource id for the app icon to show on the dialog. Can be null.
 *
 * @param onDismissRequest The callback to call to close the dialog. The argument is true when the
 * customize button was clicked.
 *
 * @param onAnswerAllClick The callback called with the purposes when all of them are accepted or denied.
 *
 * @param privacyActionListener Opens the links clicked in the dialog.
 *
 * @param privacyFlowListener The listener of the privacy flow.
 */
@Composable
fun privacyDialog(
        modifier: Modifier = Modifier,
        session: PrivacySession,
        firstResponse: PrivacyDataResponse?,
        secondResponse: PrivacyDataResponse?,
        appName: String,
        @DrawableRes appIconRes: Int? = null,
        onDismissRequest: (isClickOnDismissLink: Boolean) -> Unit,
        onAnswerAllClick: (targetList: List<PrivacyPurpose>, isConsented: Boolean) -> Unit,
        privacyActionListener: ConsentConfig,
        privacyFlowListener: PrivacyFlowListener?,
) {

    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the same view
    // model and its state survive recompositions.
    val viewModel: PrivacyViewModel = viewModel()

    // The Unit key makes this effect run once, when the dialog enters composition; it is not
    // restarted on recomposition. Later changes to session, firstResponse or secondResponse are
    // therefore never passed to the view model.
    LaunchedEffect(
            key1 = Unit,
    ) {
        // collect on the action flow suspends for as long as the flow lives. It runs in a child
        // coroutine so that onPrivacyDataLoaded below is still reached. Both are cancelled when
        // the dialog leaves composition.
        launch {
            viewModel.actionFlow.collect {
                when (it) {
                    is PrivacyViewModel.PrivacyEvent.ActionCloseDialogEvent -> {
                        // Passes false because a close requested by the view model is not the
                        // customize button.
                        onDismissRequest(false)
                    }
                }
            }
        }
        // The two responses are mapped by position: firstResponse becomes optOut and
        // secondResponse becomes optIn.
        viewModel.onPrivacyDataLoaded(
                session = session,
                optOut = firstResponse,
                optIn = secondResponse,
        )
    }

    // Both URLs are passed to the content as plain strings. A blank value leaves out the matching
    // link in the explanation text.
    val privacyUrl = viewModel.privacyUrl
    val cguUrl = viewModel.cguUrl
    // collectAsState subscribes this composable, so every new state emitted by the view model
    // recomposes the dialog content.
    val dialogState = viewModel.state.collectAsState()

    // remember without keys reads the setting once while the dialog stays in composition. A change
    // made while the dialog is shown is not picked up.
    val cancelConsentAllowed = remember {
        PrivacyManager.getInstance().isCancelConsentAllowed()
    }

    // Back press and taps outside dismiss the dialog only when cancelConsentAllowed is true;
    // otherwise the user must leave through one of the buttons. usePlatformDefaultWidth is false
    // so that the Surface's own 95% width applies.
    Dialog(
            properties = DialogProperties(
                    dismissOnBackPress = cancelConsentAllowed,
                    dismissOnClickOutside = cancelConsentAllowed,
                    usePlatformDefaultWidth = false,
            ),
            onDismissRequest = {
                onDismissRequest(false)
            },
    ) {
        Surface(
                modifier = modifier.fillMaxWidth(0.95f),
                shape = PrivacyTheme.shapes.dialog,
                color = PrivacyTheme.colorScheme.getSurface(),
        ) {
            // Clicking a URL logs its tag through the view model first, then opens the link
            // through privacyActionListener. The accept and deny paths reach the caller through
            // onAnswerAllClick and advance the flow through continueFlow.
            showPrivacyDialogContent(
                    appName = appName,
                    appIconRes = appIconRes,
                    privacyUrl = privacyUrl,
                    cguUrl = cguUrl,
                    state = dialogState.toDialogState(),
                    onNextStep = viewModel::continueFlow,
                    onDismissRequest = onDismissRequest,
                    onPurposesChanged = onAnswerAllClick,
                    onUrlClick = { link, text ->
                        viewModel.trackUserAction(text)
                        privacyActionListener.onUrlClick(link)
                    },
                    onLogUserAction = viewModel::trackUserAction,
            )
        }
    }
}

@Composable
private fun showPrivacyDialogContent(
        appName: String,
        @DrawableRes appIconRes: Int?,
        privacyUrl: String,
        cguUrl: String,
        state: PrivacyDialogData,
        onNextStep: () -> Unit,
        onDismissRequest: (isClickOnDismissLink: Boolean) -> Unit,
        onPurposesChanged: (targetList: List<PrivacyPurpose>, isConsented: Boolean) -> Unit,
        onUrlClick: (url: String, tag: String) -> Unit,
        onLogUserAction: (tag: String) -> Unit,
) {
    // The outer column spaces its children by columnSpacing and centres them. Children that pass
    // Modifier.align(Alignment.Start) override that and hug the start edge.
    Column(
            modifier = Modifier.padding(
                    horizontal = PrivacyTheme.dimensions.screenPaddingHorizontal,
                    vertical = PrivacyTheme.dimensions.screenPaddingVertical,
            ),
            verticalArrangement = Arrangement.spacedBy(
                    space = PrivacyTheme.dimensions.columnSpacing,
            ),
            horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        // The icon row is omitted entirely when no resource id was given.
        if (appIconRes != null) {
            drawAppIcon(iconRes = appIconRes)
        }

        Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
        ) {

            // The pseudo line appears only when state.pseudo is non-null. It is centred and drawn
            // in the error colour.
            if (state.pseudo != null) {
                Text(
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center,
                        text = state.pseudo,
                        style = PrivacyTheme.typography.dialogPseudo,
                        color = PrivacyTheme.colorScheme.getError(),
                )
            }

            // The format resource receives appName as its single argument.
            Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                                top = PrivacyTheme.dimensions.messagePaddingTop,
                        ),
                    text = stringResource(id = R.string.consentdialog_app_title, appName),
                    style = PrivacyTheme.typography.dialogTitle,
                    color = PrivacyTheme.colorScheme.getOnSurface(),
            )

            // A null title shows as an empty line rather than removing the Text.
            Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                                top = PrivacyTheme.dimensions.titlePaddingTop,
                        ),
                    text = state.privacyDataResponse.title.orEmpty(),
                    style = PrivacyTheme.typography.dialogHeadline,
                    color = PrivacyTheme.colorScheme.getOnSurface(),
            )
        }

        // Picks the explanation format from which URLs are non-blank. With both set, the combined
        // resource gets url/label pairs for privacy and cgu. With only one set, a single url/label
        // pair is formatted. For example, privacyUrl "" and cguUrl non-blank take the third branch
        // with cguUrl and the cgu label. With neither set, the result is null.
        val htmlDescription = when {
            privacyUrl.isNotBlank() && cguUrl.isNotBlank() -> {
                stringResource(
                        id = R.string.consentdialog_explanation_with_privacy_and_cgu,
                        privacyUrl,
                        stringResource(id = R.string.consentdialog_explanation_privacy),
                        cguUrl,
                        stringResource(id = R.string.consentdialog_explanation_cgu),
                )
            }

            privacyUrl.isNotBlank() -> {
                stringResource(
                        id = R.string.consentdialog_explanation_with_privacy,
                        privacyUrl,
                        stringResource(id = R.string.consentdialog_explanation_privacy),
                )
            }

            cguUrl.isNotBlank() -> {
                stringResource(
                        id = R.string.consentdialog_explanation_with_privacy,
                        cguUrl,
                        stringResource(id = R.string.consentdialog_explanation_cgu),
                )
            }

            else -> {
                null
            }
        }
        // Skips the explanation both when no URL was available and when the formatted string comes
        // out empty.
        if (!htmlDescription.isNullOrEmpty()) {
            // The body text uses the intro style in the onSurface colour, while link spans get the
            // hyperlink style in the primary colour.
            val headerStyle = PrivacyTheme.typography.dialogIntro.copy(
                    color = PrivacyTheme.colorScheme.getOnSurface(),
            )
            val linkStyle = PrivacyTheme.typography.dialogHyperlink.copy(
                    color = PrivacyTheme.colorScheme.getPrimary(),
            )
            // The clicked URL is forwarded as both the url and the tag, because renderHtmlText
            // reports it that way.
            renderHtmlText(
                    modifier = Modifier.align(Alignment.Start),
                    style = headerStyle,
                    html = htmlDescription,
                    linkStyle = linkStyle,
                    onClick = { url: String, text: String ->
                        onUrlClick(url, text)
                    },
            )
        }

        // IntrinsicSize.Min gives the row the text's height, so the indicator Canvas can
        // fillMaxHeight to match it. weight(1f, false) lets the row take at most the space left in
        // the column, so a long header scrolls instead of pushing the buttons out of the dialog.
        Row(
                modifier = Modifier
                    .height(IntrinsicSize.Min)
                    .weight(1f, false),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
        ) {
            // The same scroll state drives the Text's verticalScroll and is read by the indicator
            // drawing, which keeps the thumb in sync with the text offset.
            val scrollState = rememberScrollState()
            Text(
                    modifier = Modifier
                        .weight(1f, true)
                        .verticalScroll(state = scrollState),
                    text = state.privacyDataResponse.header.orEmpty(),
                    style = PrivacyTheme.typography.dialogIntro,
                    color = PrivacyTheme.colorScheme.getOnSurface(),
            )
            // maxValue is above zero only when the header is taller than its viewport. This also
            // keeps the division in drawScrollIndicator from dividing by zero.
            if (scrollState.maxValue > 0) {
                val color = PrivacyTheme.colorScheme.getOutline()
                // The width is converted to pixels because DrawScope sizes and offsets are in
                // pixels.
                val width =
                        with(LocalDensity.current) {
                            PrivacyTheme.dimensions.scrollIndicatorWidth.toPx()
                        }
                // Padding is applied before width, so the indicator takes two widths in total: one
                // width of gap from the text, then a strip one width wide.
                Canvas(
                        modifier = Modifier
                            .fillMaxHeight()
                            .padding(
                                    start = PrivacyTheme.dimensions.scrollIndicatorWidth,
                            )
                            .width(
                                    PrivacyTheme.dimensions.scrollIndicatorWidth,
                            ),
                        onDraw = {
                            drawScrollIndicator(
                                    scrollState = scrollState,
                                    width = width,
                                    color = color,
                            )
                        },
                )
            }
        }

        // The deny-all link passes an empty link string; only the displayed text is used, as the
        // log tag.
        if (state.showDenyAllButton) {
            renderLink(
                    modifier = Modifier.align(Alignment.Start),
                    text = stringResource(id = R.string.consentdialog_deny_link),
                    values = PaddingValues(0.dp),
                    textStyle = PrivacyTheme.typography.dialogLinkDenyAll,
                    link = "",
                    onClick = { _, text ->
                        onDenyAllClick(
                                onPurposesChanged,
                                state,
                                onNextStep,
                                onLogUserAction,
                                text,
                        )
                    },
                    iconAtEnd = true,
            )
        }

        // The customize and accept buttons stack with buttonSpacing between them. The customize
        // button, when shown, comes first.
        Column(
                verticalArrangement = Arrangement.spacedBy(
                        space = PrivacyTheme.dimensions.buttonSpacing,
                ),
                horizontalAlignment = Alignment.Start,
        ) {

            // The customize button logs its label and then dismisses with true, so the caller can
            // tell it apart from other dismissals.
            if (state.showManageConsentsButton) {
                val label = stringResource(id = R.string.consentdialog_customize)
                Button(
                        onClick = {
                            onDismissLinkClick(onLogUserAction, label, onDismissRequest)
                        },
                        shape = PrivacyTheme.shapes.dialogManageConsentsButton,
                        colors = ButtonDefaults.buttonColors(
                                containerColor = PrivacyTheme.colorScheme.getSecondaryContainer(),
                                contentColor =
                                        PrivacyTheme.colorScheme.getOnSecondaryContainer(),
                        ),
                        modifier = Modifier
                            .fillMaxWidth()
                            .defaultMinSize(
                                    minHeight = PrivacyTheme.dimensions.primaryButtonMinHeight,
                            ),
                        elevation = buttonAllElevation(
                                elevation = PrivacyTheme.dimensions.primaryButtonElevation,
                        ),
                        border = BorderStroke(
                                width = PrivacyTheme.dimensions.borderWidth,
                                color = PrivacyTheme.colorScheme.getOutline(),
                        ),
                        contentPadding = PaddingValues(
                                vertical =
                                        PrivacyTheme.dimensions.primaryButtonVerticalPadding,
                        ),
                ) {
                    Text(
                            text = label,
                            style = PrivacyTheme.typography.dialogManageConsentsButton,
                    )
                }
            }

            // The label is read during composition and captured by onClick, so the logged text
            // matches what the button shows.
            val label = state.acceptButtonText.asString()
            Button(
                    onClick = {
                        onAcceptAllClick(
                                onPurposesChanged,
                                state,
                                onNextStep,
                                onLogUserAction,
                                label,
                        )
                    },
                    shape = PrivacyTheme.shapes.dialogAcceptButton,
                    colors = ButtonDefaults.buttonColors(
                            containerColor = PrivacyTheme.colorScheme.getPrimary(),
                            contentColor =
                                    PrivacyTheme.colorScheme.getOnPrimary(),
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .defaultMinSize(
                                minHeight = PrivacyTheme.dimensions.secondaryButtonMinHeight,
                        ),
                    elevation = buttonAllElevation(
                            elevation = PrivacyTheme.dimensions.secondaryButtonElevation,
                    ),
                    border = BorderStroke(
                            width = PrivacyTheme.dimensions.borderWidth,
                            color = PrivacyTheme.colorScheme.getPrimary(),
                    ),
                    contentPadding = PaddingValues(
                            vertical =
                                    PrivacyTheme.dimensions.secondaryButtonVerticalPadding,
                    ),
            ) {
                Text(
                        text = label,
                        style = PrivacyTheme.typography.dialogAcceptButton,
                )
            }
        }
    }
}

/**
 * Rasterises the drawable resource into a bitmap at its intrinsic size and displays it at the
 * fixed appIconSize. If the resource resolves to no drawable, nothing is drawn.
 */
@Composable
private fun drawAppIcon(
        @DrawableRes iconRes: Int,
) {
    val context = LocalContext.current
    // The drawable is looked up on every composition, but only the bitmap built from it is
    // remembered.
    val drawable = ResourcesCompat.getDrawable(context.resources, iconRes, context.theme)
    if (drawable != null) {
        // Keyed on iconRes, so the bitmap is rebuilt only when the resource id changes.
        val bitmap = remember(iconRes) {
            val width = drawable.intrinsicWidth
            val height = drawable.intrinsicHeight
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = AndroidCanvas(bitmap)
            // The bounds cover the whole canvas so that the drawable fills the bitmap it is drawn
            // into.
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            bitmap
        }
        Image(
                modifier =
                        Modifier.requiredSize(PrivacyTheme.dimensions.appIconSize),
                bitmap = bitmap.asImageBitmap(),
                contentDescription = null,
        )
    }
}

/**
 * Renders an HTML string as clickable text. Bold, italic and underline spans are styled,
 * URL spans get [linkStyle] and report clicks through [onClick].
 *
 * @param html The html string to be parsed.
 *
 * @param onClick The callback called with the clicked URL as both arguments. Defaults to
 * an empty lambda.
 */
@Composable
fun renderHtmlText(
        html: String,
        modifier: Modifier = Modifier,
        style: TextStyle = TextStyle.Default,
        linkStyle: TextStyle = TextStyle.Default,
        onClick: (url: String, tag: String) -> Unit = { _, _ -> },
) {
    // The HTML is parsed again only when the html string changes.
    val spanned = remember(html) {
        PrivacyViewModel2.fromHtml(html)
    }
    // The annotated text is rebuilt when the parsed text or linkStyle changes. The base style is
    // applied by ClickableText instead.
    val annotatedText = remember(spanned, linkStyle) {
        buildAnnotatedString {
            // The plain text goes in first, so that the span start and end offsets index the same
            // characters in the annotated string.
            append(spanned.toString())
            // Every span is fetched regardless of type. Span kinds not matched below are dropped,
            // leaving their text unstyled.
            spanned.getSpans(0, spanned.length, Any::class.java).forEach { span ->
                val start = spanned.getSpanStart(span)
                val end = spanned.getSpanEnd(span)
                when (span) {
                    is StyleSpan -> {
                        // StyleSpans with styles other than bold, italic or bold-italic map to
                        // null and add nothing.
                        span.asAnnotatedStyle()?.run {
                            addStyle(style = this, start = start, end = end)
                        }
                    }
                    is UnderlineSpan -> {
                        addStyle(
                                style = SpanStyle(
                                        textDecoration = TextDecoration.Underline
                                ),
                                start = start,
                                end = end,
                        )
                    }
                    is URLSpan -> {
                        addStyle(
                                style = linkStyle.toSpanStyle(),
                                start = start,
                                end = end,
                        )
                        // The URL is stored under the "Hyperlink" tag, and the click handler looks
                        // it up under that same tag. Renaming one requires renaming the other.
                        addStringAnnotation(
                                tag = "Hyperlink",
                                annotation = span.url,
                                start = start,
                                end = end,
                        )
                    }
                }
            }
        }
    }
    // A click looks up Hyperlink annotations covering the tapped character offset. Taps outside
    // any link do nothing. Where link annotations overlap, only the first one found is reported.
    ClickableText(
            modifier = modifier,
            text = annotatedText,
            style = style,
            onClick = { offset ->
                annotatedText.getStringAnnotations(
                        tag = "Hyperlink",
                        start = offset,
                        end = offset,
                ).firstOrNull()?.let {
                    onClick(it.item, it.item)
                }
            },
    )
}

/**
 * Maps the Typeface style constant to a Compose span style, so BOLD_ITALIC becomes a single style
 * with both weight and italic set.
 */
private fun StyleSpan.asAnnotatedStyle(): SpanStyle? =
        when (style) {
            Typeface.BOLD -> {
                SpanStyle(fontWeight = FontWeight.Bold)
            }
            Typeface.ITALIC -> {
                SpanStyle(fontStyle = FontStyle.Italic)
            }
            Typeface.BOLD_ITALIC -> {
                SpanStyle(fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic)
            }
            else -> {
                null
            }
        }

/**
 * Renders a clickable row of text in the primary colour, with a link icon placed before or after
 * the text. clickable comes before padding, so the padding area also responds to taps. Each tap
 * calls onClick with link and text.
 */
@Composable
fun renderLink(
        modifier: Modifier = Modifier,
        text: String,
        link: String,
        values: PaddingValues = PaddingValues(8.dp),
        textStyle: TextStyle,
        iconAtEnd: Boolean = false,
        onClick: (link: String, tag: String) -> Unit,
) {
    Row(
            modifier = modifier
                .clickable {
                    onClick(link, text)
                }
                .padding(values),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(
                    space = PrivacyTheme.dimensions.linkSpacing,
            ),
    ) {
        if (!iconAtEnd) {
            Icon(
                    painter = painterResource(id = PrivacyTheme.drawables.link),
                    contentDescription = null,
                    tint = PrivacyTheme.colorScheme.getPrimary(),
            )
        }
        Text(
                text = text,
                style = textStyle,
                color = PrivacyTheme.colorScheme.getPrimary(),
        )
        if (iconAtEnd) {
            Icon(
                    painter = painterResource(id = PrivacyTheme.drawables.link),
                    contentDescription = null,
                    tint = PrivacyTheme.colorScheme.getPrimary(),
            )
        }
    }
}

/**
 * Draws a thumb 20% of the viewport height whose top moves linearly with scroll progress. For
 * example, with a height of 500 px the thumb is 100 px and its top can reach 400 px; a value of
 * 150 of a maxValue of 300 puts the top at 200 px. The caller must ensure maxValue is above zero.
 */
private fun DrawScope.drawScrollIndicator(
        scrollState: ScrollState,
        width: Float,
        color: Color,
) {
    val height = size.height * 0.20f
    val maxProgressTop = size.height - height
    val currentProgressTop = (scrollState.value.toFloat() / scrollState.maxValue) * maxProgressTop
    drawRect(
            topLeft = Offset(0f, currentProgressTop),
            size = Size(width, height),
            color = color,
    )
}

/**
 * Deny all sends every purpose of the response with false, then advances the flow, then logs the
 * tapped text.
 */
private fun onDenyAllClick(
        onPurposesChanged: (targetList: List<PrivacyPurpose>, isConsented: Boolean) -> Unit,
        state: PrivacyDialogData,
        onNextStep: () -> Unit,
        onLogUserAction: (tag: String) -> Unit,
        text: String,
) {
    onPurposesChanged(state.privacyDataResponse.privacyPurposeList, false) // Deny all purposes.
    onNextStep() // Continue the flow as usual, but with a deny all.
    onLogUserAction(text)
}

/**
 * Logging comes before the dismiss callback, so it still runs even if dismissing removes the
 * dialog from composition.
 */
private fun onDismissLinkClick(
        onLogUserAction: (tag: String) -> Unit,
        label: String,
        onDismissRequest: (isClickOnDismissLink: Boolean) -> Unit,
        ) {
    onLogUserAction(label)
    onDismissRequest(true) // Dismiss dialog.
}

/**
 * Mirrors onDenyAllClick but with true: it consents to every purpose, advances the flow, then logs
 * the button label.
 */
private fun onAcceptAllClick(
        onPurposesChanged: (targetList: List<PrivacyPurpose>, isConsented: Boolean) -> Unit,
        state: PrivacyDialogData,
        onNextStep: () -> Unit,
        onLogUserAction: (tag: String) -> Unit,
        label: String,
) {
    onPurposesChanged(state.privacyDataResponse.privacyPurposeList, true) // Accept all purposes.
    onNextStep() // Continue the flow as usual, but with an accept all.
    onLogUserAction(label)
}

/**
 * Reading value here, during composition, is what subscribes privacyDialog to state changes.
 */
private fun State<PrivacyDialogData>.toDialogState(): PrivacyDialogData {
    return value
}
