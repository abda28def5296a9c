/*
 * Renders the screen for picking where a one-time password is sent: a scrolling list with a
 * description, one radio button per OtpMediaUiModel and a continue button. The caller holds the
 * selection state. selectedNotification is compared with each model's media string, and a tap
 * reports that string back through onMediaSelected, so the caller must pass the new value back in
 * for the selection to move. The continue button only calls onContinue and does not check whether
 * anything is selected.
 */
package otpui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.compose.textfield.PrimaryButton
import app.compose.textfield.RadioButtonWithText
import app.otp.media.NotificationType
import app.otp.media.OtpMediaUiModel
import resources.R
import auth.ui.safeOuterPaddingValuesForScreen
import app.auth.theme.AppTheme

@Composable
fun ChooseOtpMediaContent(
    selectedNotification: String?,
    otpMedias: List<OtpMediaUiModel>,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    onContinue: () -> Unit,
    onMediaSelected: (notification: String) -> Unit
) {
    val safeContentPadding by safeOuterPaddingValuesForScreen(contentPadding)
    // Consuming the safe padding as window insets stops nested content from adding the same insets
    // again, and selectableGroup presents the radio buttons to accessibility services as one
    // single-choice group. Each side of the content padding is the safe padding plus a theme
    // distance. Start and end follow the layout direction, so in a right-to-left layout a start
    // inset lands on the right edge.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .consumeWindowInsets(safeContentPadding)
            .selectableGroup(),
        verticalArrangement = Arrangement.spacedBy(AppTheme.dimensions.distanceExtraSmall),
        contentPadding = PaddingValues(
            start = safeContentPadding.calculateStartPadding(LocalLayoutDirection.current) + AppTheme.dimensions.distanceLarge,
            top = safeContentPadding.calculateTopPadding() + AppTheme.dimensions.distanceExtraSmall,
            end = safeContentPadding.calculateEndPadding(LocalLayoutDirection.current) + AppTheme.dimensions.distanceLarge,
            bottom = safeContentPadding.calculateBottomPadding() + AppTheme.dimensions.distanceExtraSmall,
        )
    ) {
        buildMediaList(otpMedias, selectedNotification, onMediaSelected, onContinue)
    }
}

private fun LazyListScope.buildMediaList(
    otpMedias: List<OtpMediaUiModel>,
    selectedNotification: String?,
    onMediaSelected: (notification: String) -> Unit,
    onContinue: () -> Unit
) {
    item {
        Text(
            text = stringResource(
                id = R.string.otp_auth_choose_media_description
            ),
        )
    }
    // A null selectedNotification selects no row, and two models with the same media string would
    // both show as selected.
    items(otpMedias) { otpMediaUiModel ->
        OtpMediaRadioButton(
            otpMedia = otpMediaUiModel,
            selected = otpMediaUiModel.media == selectedNotification,
            onMediaSelected = onMediaSelected
        )
    }
    // The button is a list item, so on a short screen it scrolls with the options instead of
    // staying pinned.
    item {
        PrimaryButton(
            text = stringResource(id = R.string.otp_auth_choose_media_button),
            onClick = onContinue,
            modifier = Modifier.fillMaxWidth(),
        )
    }

}

@Composable
private fun OtpMediaRadioButton(
    otpMedia: OtpMediaUiModel,
    selected: Boolean,
    onMediaSelected: (notification: String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The when has no else branch, so a new NotificationType value will not compile until it gets its
    // own string here.
    val text = when (otpMedia.notification) {
        // The media string is the format argument, so the label shows the media value itself.
        NotificationType.SMS -> stringResource(R.string.otp_auth_choose_media_sms, otpMedia.media)
        NotificationType.Mail -> stringResource(R.string.otp_auth_choose_media_mail, otpMedia.media)
    }
    RadioButtonWithText(
        text = text,
        selected = selected,
        onClick = { onMediaSelected(otpMedia.media) },
        modifier = modifier
    )
}
