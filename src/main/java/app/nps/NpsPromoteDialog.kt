package app.nps

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import app.nps.NpsDimens
import app.nps.NpsImages
import app.nps.NpsStrings

/**
 * A composable function that displays a Promote dialog.
 *
 * @param modifier The modifier to be applied to the dialog.
 * @param npsDialogActionListener The listener for dialog events.
 * @param logo The logo to be displayed on the dialog. Defaults to the standard NPS logo.
 * @param customIcon The icon to be displayed on the dialog.
 * @param title The title used to build the default positive label. Can be excluded.
 * @param message The message of the dialog. Can be excluded.
 * @param positiveLabel The text label for the positive button.
 * @param negativeLabel The text label for the negative button. Can be excluded.
 * @param dismissLabel The text label for the dismiss button.
 * @param content The content to be displayed within the dialog. Can be excluded.
 * @param onPrimaryClick The function to be executed when the primary button is clicked.
 * @param onSecondaryClick The function to be executed when the secondary button is clicked.
 */
@Composable
fun NpsPromoteDialog(
    modifier: Modifier = Modifier,
    npsDialogActionListener: NpsPromoteListener,
    logo: Painter = painterResource(NpsImages.primaryLogo),
    customIcon: Painter = painterResource(NpsImages.share),
    title: String? = null,
    message: String? = null,
    positiveLabel: String = stringResource(NpsStrings.positive5Stars).let { stars ->
        if (!title.isNullOrBlank()) {
            // Kotlin lets a default refer to earlier parameters, so title must stay declared
            // before positiveLabel. This default runs only when the caller omits positiveLabel.
            // The stars text is resolved once and inserted into whichever template applies.
            stringResource(NpsStrings.positiveTheApp, title, stars)
        } else {
            // A null, empty or whitespace-only title selects this template, which takes only the
            // stars text and no title.
            stringResource(NpsStrings.positiveSnowAccent, stars)
        }
    },
    negativeLabel: String? = null,
    dismissLabel: String = stringResource(NpsStrings.dismissAction),
    content: @Composable ColumnScope.() -> Unit = {
        Text(
            text = stringResource(NpsStrings.messagePromote),
            style = TextStyle(
                fontSize = with(LocalDensity.current) { dimensionResource(NpsDimens.medium).toSp() },
                textAlign = TextAlign.Center,
                fontStyle = FontStyle.Normal,
                color = NpsThemeAccessors.colors.subtitle()
            ),
            modifier = Modifier.fillMaxWidth(NpsUtils.smallDialogWidthRatio),
        )
    },
    onPrimaryClick: () -> Unit = { npsDialogActionListener.onDismiss() },
    onSecondaryClick: () -> Unit = { npsDialogActionListener.onPromote() },
) = npsDialog(
    modifier = modifier,
    listener = npsDialogActionListener,
    logo = logo,
    customIcon = customIcon,
    message = message,
    positiveLabel = positiveLabel,
    negativeLabel = negativeLabel,
    dismissLabel = dismissLabel,
    content = content,
    onPrimaryClick = onPrimaryClick,
    onSecondaryClick = onSecondaryClick
)
