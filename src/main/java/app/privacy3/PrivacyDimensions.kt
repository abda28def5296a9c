package app.privacy3

import androidx.compose.ui.unit.Dp

/***
 * Data class for dimension customization of privacy: the consent dialog, the consents screen and
 * its items. The defaults are written Dp(x): x.dp, inlined in each default, gives the compiled
 * constructor duplicate local variable entries that the class loader refuses.
 */
data class PrivacyDimensions(
    val screenPaddingHorizontal: Dp = Dp(16f),
    val screenPaddingVertical: Dp = Dp(16f),
    val columnSpacing: Dp = Dp(8f),
    val appIconSize: Dp = Dp(48f),
    val messagePaddingTop: Dp = Dp(8f),
    val titlePaddingTop: Dp = Dp(8f),
    val scrollIndicatorWidth: Dp = Dp(4f),
    val linkSpacing: Dp = Dp(4f),
    val buttonSpacing: Dp = Dp(8f),
    val borderWidth: Dp = Dp(1f),
    val primaryButtonMinHeight: Dp = Dp(48f),
    val primaryButtonElevation: Dp = Dp(0f),
    val primaryButtonVerticalPadding: Dp = Dp(12f),
    val secondaryButtonMinHeight: Dp = Dp(48f),
    val secondaryButtonElevation: Dp = Dp(0f),
    val secondaryButtonVerticalPadding: Dp = Dp(12f),
    val headerHorizontalPadding: Dp = Dp(8f),
    val headerVerticalPadding: Dp = Dp(8f),
    val headerTextStartPadding: Dp = Dp(8f),
    val closeButtonHorizontalPadding: Dp = Dp(4f),
    val closeButtonSize: Dp = Dp(40f),
    val footerSpacing: Dp = Dp(8f),
    val footerHorizontalPadding: Dp = Dp(16f),
    val footerVerticalPadding: Dp = Dp(16f),
    val buttonRowSpacing: Dp = Dp(8f),
    val buttonMinHeight: Dp = Dp(48f),
    val buttonBorderWidth: Dp = Dp(1f),
    val buttonVerticalPadding: Dp = Dp(12f),
    val buttonElevation: Dp = Dp(0f),
    val rejectButtonElevation: Dp = Dp(0f),
    val acceptButtonElevation: Dp = Dp(0f),
    val saveButtonMinHeight: Dp = Dp(48f),
    val saveButtonElevation: Dp = Dp(0f),
    val saveButtonVerticalPadding: Dp = Dp(12f),
    val itemHorizontalPadding: Dp = Dp(16f),
    val itemVerticalPadding: Dp = Dp(8f),
    val itemTitlePadding: Dp = Dp(8f),
    val iconSize: Dp = Dp(24f),
    val detailsHorizontalPadding: Dp = Dp(16f),
    val detailsVerticalPadding: Dp = Dp(4f),
)
