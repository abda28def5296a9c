package gen8.privacy

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.privacy3.ContinueWatchingViewModel
import app.privacy3.PrivacyMaterial
import app.privacy3.PrivacyShapes
import app.privacy3.PrivacyTypography
import app.theme3.AppFonts
import app.theme3.ColorPalette
import app.theme3.Gen8Palette

/**
 * Only the colour set depends on darkTheme. Typography, dimens and shapes are the same objects in
 * both modes, so changing them affects light and dark alike.
 */
@Composable
fun Gen8PrivacyTheme(
    darkTheme: Boolean = Gen8Palette.isGen8InDarkTheme(),
    content: @Composable () -> Unit,
) {
    // The palette is picked on each call. A caller passing darkTheme explicitly overrides
    // Gen8Palette.isGen8InDarkTheme().
    PrivacyMaterial.theme(
        colors = if (darkTheme) darkColors else lightColors,
        typography = typography,
        dimens = dimens,
        shapes = shapes,
        content = content,
    )
}

/**
 * Every style shares AppFonts.fontFamily and uses only 14, 16 or 20 sp. Each slot is its own
 * TextStyle, so editing one leaves slots with the same values unchanged.
 */
private val typography = PrivacyTypography(
    themeText = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily
    ),
    dev_temp = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.fontFamily
    ),
    dev_temp_normal = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily
    ),
    dev_logo_headline = TextStyle(
        fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = AppFonts.fontFamily,
        textDecoration = TextDecoration.Underline,
    ),
    dev_logo = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily
    ),
    default = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily
    ),
    default_link = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.fontFamily
    ),
    default_target = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.fontFamily
    ),
    section_heading = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.fontFamily
    ),
    default_about_line = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily
    ),
    default_paragraph = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily
    ),
    default_about_para_link = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily
    ),
    channel_label = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.fontFamily
    ),
    channel_label_bold = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.fontFamily
    ),
    category_title = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.fontFamily
    ),
    button_label = TextStyle(
        fontSize = 14.sp, fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily
    ),
    category_label = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily
    ),
    dev_layout_weight_label = TextStyle(
        fontSize = 14.sp, fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily
    ),
    default_no_internet_headline = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.fontFamily
    ),
    button_big = TextStyle(
        fontSize = 14.sp, fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily
    ),
)
/**
 * These dp values are handed to PrivacyMaterial.theme as dimens and are shared by both colour
 * modes. drawer_top_row_bottom_padding is zero, so that row adds no space below itself.
 */
private val dimens = ContinueWatchingViewModel(
    drawer_horizontal_padding = 8.0.dp,
    drawer_logo_column_top_padding = 70.0.dp,
    button_vertical_padding = 20.0.dp,
    button_horizontal_padding = 20.0.dp,
    dev_bottom_seperator_height = 4.0.dp,
    size_focused = 4.0.dp,
    drawer_top_row_height = 8.0.dp,
    drawer_top_row_bottom_padding = 0.0.dp,
    horizontal_padding_collapsed = 4.0.dp,
    progress_vertical_padding = 2.dp,
    fire_tv_box_row_height = 4.0.dp,
)

/**
 * Every shape slot uses the same 4 dp corner radius. A different rounding for one slot needs only
 * that entry changed.
 */
private val shapes = PrivacyShapes(
    background = RoundedCornerShape(4.0.dp),
    backdrop = RoundedCornerShape(4.0.dp),
    tile_cell = RoundedCornerShape(4.0.dp),
    details_cell = RoundedCornerShape(4.0.dp),
    category = RoundedCornerShape(4.0.dp),
    horizontal_progress = RoundedCornerShape(4.0.dp),
)

/**
 * The slots here must match darkColors one for one. The three slots using the literal
 * Color(0xFFCCCCCC) map to Color(0xFF4D4D4D) in darkColors, so change both together.
 */
private val lightColors = PrivacyMaterial.lightColors(
    textColor = Gen8Palette.disabledContent,
    qrCodeLogoColor = Gen8Palette.outlineColor,
    pendingColor = ColorPalette.primary,
    updatingInstallingColor = Gen8Palette.brandOnContainer,
    notificationBorderColor = Gen8Palette.outlineColor,
    tileBackgroundBorderColor = Gen8Palette.outlineColor,
    deviceCodeBackgroundColor = Gen8Palette.outlineColor,
    edgeColor = Gen8Palette.outlineColor,
    fullScreenBackgroundColor = Gen8Palette.surfaceTint,
    updateCheckingAvailabilityColor = Color.Transparent,
    updatingDownloadingColor = Gen8Palette.outlineColor,
    selectYearButtonBackgroundColor = Gen8Palette.surfaceTint,
    selectYearButtonBorderColor = Color.Transparent,
    bulletTextColor = Gen8Palette.brandOnContainer,
    channelProgramProgressColor = Color(0xFFCCCCCC),
    watchMeTextColor = Gen8Palette.outlineColor,
    unlinkButtonBackgroundColor = Gen8Palette.outlineColor,
    resolutionOverlayColor = Color(0xFFCCCCCC),
    horizontalProgressBarColor = ColorPalette.primary,
    ssoButtonBackgroundColor = Color(0xFFCCCCCC),
    resetPinButtonUnfocusedColor = Gen8Palette.surfaceTint,
    navigationBackgroundColor = Gen8Palette.outlineColor,
    linkButtonBackgroundColor = Color.Transparent,
)

/**
 * Several slots take the same value as in lightColors and so do not change with the mode:
 * edgeColor, fullScreenBackgroundColor, updatingDownloadingColor, selectYearButtonBackgroundColor,
 * resetPinButtonUnfocusedColor, navigationBackgroundColor, and the transparent ones.
 */
private val darkColors = PrivacyMaterial.darkColors(
    textColor = Gen8Palette.surfaceColor,
    qrCodeLogoColor = Gen8Palette.outlineVariant,
    pendingColor = ColorPalette.secondary,
    updatingInstallingColor = Gen8Palette.tileHeaderBackground,
    notificationBorderColor = Gen8Palette.outlineVariant,
    tileBackgroundBorderColor = Gen8Palette.outlineVariant,
    deviceCodeBackgroundColor = Gen8Palette.outlineVariant,
    edgeColor = Gen8Palette.outlineColor,
    fullScreenBackgroundColor = Gen8Palette.surfaceTint,
    updateCheckingAvailabilityColor = Color.Transparent,
    updatingDownloadingColor = Gen8Palette.outlineColor,
    selectYearButtonBackgroundColor = Gen8Palette.surfaceTint,
    selectYearButtonBorderColor = Color.Transparent,
    bulletTextColor = Gen8Palette.tileHeaderBackground,
    channelProgramProgressColor = Color(0xFF4D4D4D),
    watchMeTextColor = Gen8Palette.outlineVariant,
    unlinkButtonBackgroundColor = Gen8Palette.outlineVariant,
    resolutionOverlayColor = Color(0xFF4D4D4D),
    horizontalProgressBarColor = ColorPalette.secondary,
    ssoButtonBackgroundColor = Color(0xFF4D4D4D),
    resetPinButtonUnfocusedColor = Gen8Palette.surfaceTint,
    navigationBackgroundColor = Gen8Palette.outlineColor,
    linkButtonBackgroundColor = Color.Transparent,
)
