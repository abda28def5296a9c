/*
 * Wraps Compose content in the Gen8 theme. It picks the light or dark Material ColorScheme and the
 * Gen8Colors set from Gen8Palette, picks a dimension set from the screen width, and provides the
 * Gen8 values through two static composition locals around MaterialTheme. Screens read the custom
 * roles with LocalGen8Colors.current and LocalGen8Dimensions.current. Read outside Gen8Theme,
 * these fall back to the default factories at the end of the file.
 */
package app.theme3

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import app.theme3.Gen8Palette.darkColorScheme
import app.theme3.Gen8Palette.darkGen8Colors
import app.theme3.Gen8Palette.isGen8InDarkTheme
import app.theme3.Gen8Palette.lightColorScheme
import app.theme3.Gen8Palette.lightGen8Colors
import org.slf4j.LoggerFactory

/**
 * A static local recomposes the whole subtree when its provided value changes instead of tracking
 * individual readers, which suits values that change only on a theme switch.
 */
val LocalGen8Colors = staticCompositionLocalOf { defaultGen8Colors() }

val LocalGen8Dimensions = staticCompositionLocalOf { defaultGen8Dimensions() }

/**
 * Only small and extraLarge are overridden to 4dp corners; other sizes keep the Material defaults.
 */
val shapes = Shapes(
    small = RoundedCornerShape(4.dp),
    extraLarge = RoundedCornerShape(4.dp)
)

private val logger = LoggerFactory.getLogger("Gen8Theme")

/**
 * darkTheme defaults to the AppCompat night-mode decision, but a caller may force either mode. One
 * flag chooses both the ColorScheme and the Gen8Colors set, so the two never come from different
 * modes.
 */
@Composable
fun Gen8Theme(
    darkTheme: Boolean = isGen8InDarkTheme(),
    content: @Composable () -> Unit
) {
    // Reading LocalConfiguration recomposes this when the configuration changes, such as rotation
    // altering screenWidthDp.
    val screenInfo = LocalConfiguration.current
    val gen8Colors = if (darkTheme) darkGen8Colors else lightGen8Colors
    val gen8Dimensions = when {
        // The breakpoint is inclusive: a width of 600dp gets the default set, and 601dp gets the
        // large set.
        screenInfo.screenWidthDp <= 600 -> getDefaultDimens()
        else -> getLargeDimens()
    }

    // Both locals are provided outside MaterialTheme, so everything in content can read them
    // together with the Material values.
    CompositionLocalProvider(LocalGen8Dimensions provides gen8Dimensions) {
        CompositionLocalProvider(LocalGen8Colors provides gen8Colors) {
            MaterialTheme(
                colorScheme = when {
                    darkTheme -> darkColorScheme
                    else -> lightColorScheme
                },
                shapes = shapes,
                typography = AppFonts.typography(),
                content = content
            )
        }
    }
}

/**
 * Fallback used only without a provider. Every colour is Unspecified, and the defaulted link,
 * cardBackground and selectedBorder copy those Unspecified values too.
 */
private fun defaultGen8Colors() = Gen8Colors(
    brand = Color.Unspecified,
    promoBackground = Color.Unspecified,
    promoOnBackground = Color.Unspecified,
    promoStrikeoutPrice = Color.Unspecified,
    promoDetailsBackgroundColor = Color.Unspecified,
    disabledBackground = Color.Unspecified,
    tileBackground = Color.Unspecified,
    tileHeaderBackground = Color.Unspecified,
    selectedTileHeaderBackground = Color.Unspecified,
    selectedTileHeaderContent = Color.Unspecified,
    contentVodBackground = Color.Unspecified
)

/**
 * Only reached when LocalGen8Dimensions is read outside a provider, since Gen8Theme always
 * provides one of its two width-based sets.
 */
private fun defaultGen8Dimensions() = Gen8Dimensions(
    horizontalMargin = 16.dp,
    verticalMargin = 16.dp,
    itemSpacing = 8.dp,
    itemWithTextVerticalSpacing = 16.dp,
    extraPaddingForBrandIconInToolbar = 0.dp
)
