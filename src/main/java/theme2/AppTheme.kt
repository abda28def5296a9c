/*
 * Supplies LoginAccount theme values: light and dark ThemeColors, dimensions, shapes, typography
 * and a display config. The builder functions share private color constants and one font family,
 * and each builds a new value on every call. Each ThemeColors pairs a Material 3 color scheme with
 * fourteen further colors passed by position, so their order must match the ThemeColors
 * constructor's parameters.
 */
package theme2

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DividerDefaults
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.login.theme.LoginAccountDimensions
import app.login.theme.LoginAccountDisplay
import app.login.theme.LoginAccountShapes
import app.login.theme.LoginAccountTypography
import app.login.theme.ThemeColors
import resources.AppDrawables
import resources.AppFonts

object AppTheme {

    /**
     * Several roles reuse one constant. Changing lightPrimary, for example, also changes
     * primaryContainer, surfaceTint and onError, plus six trailing ThemeColors slots, one of them
     * at 40% alpha.
     */
    private val lightPrimary = Color(0xFFD90D25)
    private val lightInversePrimary = Color(0xFFFF9696)
    private val lightSecondary = Color(0xFF02C39A)
    private val lightOnBackground = Color(0xFF181818)
    private val lightOnTertiary = Color(0xFF8A8A8A)
    private val lightTertiary = Color(0xFFD2D2D2)
    private val lightBackground = Color(0xFFF3F3F4)
    private val white = Color(0xFFFFFFFF)
    private val darkPrimary = Color(0xFFE45365)
    private val darkSecondary = Color(0xFF48DDBD)
    private val darkSurface = Color(0xFF181818)
    private val darkBackground = Color(0xFF2E2E2E)
    private val darkOnTertiary = Color(0xFF8A8A8A)
    private val darkOnSurface = Color(0xFFE5E5E5)
    private val darkTertiary = Color(0xFF444444)
    private val darkOnErrorContainer = Color(0xFF9C9E9F)

    /**
     * The regular face has no weight argument, so it acts as FontWeight.Normal. Styles that ask
     * for other weights, such as SemiBold in titleSmall, are matched by Compose against these
     * three faces.
     */
    private val appFontFamily = FontFamily(
        Font(AppFonts.regular),
        Font(AppFonts.bold, FontWeight.Bold),
        Font(AppFonts.light, FontWeight.Light)
    )

    /**
     * In the dark scheme, error, inverseSurface, inverseOnSurface and scrim are Color.Unspecified,
     * and onError reuses darkPrimary. errorContainer is darkSurface at 1% alpha, which is close to
     * invisible. Trailing slot five is darkOnSurface, where the light set uses lightOnTertiary.
     */
    fun createDarkColors(): ThemeColors = ThemeColors(
        darkColorScheme(
            primary = darkPrimary, onPrimary = darkOnSurface,
            primaryContainer = darkOnSurface, onPrimaryContainer = lightOnBackground,
            inversePrimary = darkPrimary,
            secondary = darkSecondary, onSecondary = darkOnSurface,
            secondaryContainer = Color.Transparent, onSecondaryContainer = darkOnSurface,
            tertiary = darkTertiary, onTertiary = darkOnTertiary,
            tertiaryContainer = darkTertiary, onTertiaryContainer = darkOnSurface,
            background = darkBackground, onBackground = darkOnSurface,
            surface = darkSurface, onSurface = darkOnSurface,
            surfaceVariant = darkTertiary, onSurfaceVariant = darkOnSurface,
            surfaceTint = darkPrimary,
            inverseSurface = Color.Unspecified,
            inverseOnSurface = Color.Unspecified,
            error = Color.Unspecified, onError = darkPrimary,
            errorContainer = darkSurface.copy(alpha = 0.01f),
            onErrorContainer = darkOnErrorContainer,
            outline = white,
            outlineVariant = darkOnTertiary,
            scrim = Color.Unspecified
        ),
        darkPrimary,
        darkPrimary,
        darkPrimary,
        darkTertiary,
        darkOnSurface,
        darkSecondary,
        darkSecondary,
        darkBackground,
        darkPrimary,
        darkPrimary,
        darkPrimary.copy(alpha = 0.4f),
        darkSurface,
        darkOnSurface,
        darkOnSurface
    )

    /**
     * The first ten arguments are positional and map by order to LoginAccountDimensions'
     * parameters, so inserting one shifts every later value. The rest are named, which Kotlin
     * allows after positionals. dividerThickness takes Material 3's default divider thickness.
     */
    fun createDimens(): LoginAccountDimensions = LoginAccountDimensions(
        7.dp,
        15.dp,
        14.dp,
        30.dp,
        21.dp,
        8.dp,
        64.dp,
        48.dp,
        PaddingValues(15.dp),
        4.dp,
        itemSpacing = 8.dp,
        dividerThickness = DividerDefaults.Thickness,
        sectionSpacing = 14.dp,
        sectionPadding = 21.dp,
        iconSpacing = 8.dp,
        buttonMinHeight = 45.dp,
        bottomSpacing = 14.dp
    )

    /**
     * Unlike the other builders, this one returns display assets rather than styling values: a
     * drawable for the sign-in button and no header or footer logo.
     */
    fun createDefaultConfig(): LoginAccountDisplay = LoginAccountDisplay(
        signInBtnIcon = AppDrawables.signInIcon,
        headerLogo = null,
        footerLogo = null
    )


    /**
     * Follows the dark builder role by role, with white as onPrimary, onPrimaryContainer,
     * onSecondary, surface and surfaceVariant. errorContainer uses opaque lightTertiary instead of
     * a translucent color.
     */
    fun createLightColors(): ThemeColors = ThemeColors(
        lightColorScheme(
            primary = lightPrimary, onPrimary = white,
            primaryContainer = lightPrimary, onPrimaryContainer = white,
            inversePrimary = lightInversePrimary,
            secondary = lightSecondary, onSecondary = white,
            secondaryContainer = Color.Transparent, onSecondaryContainer = lightOnBackground,
            tertiary = lightTertiary, onTertiary = lightOnTertiary,
            tertiaryContainer = lightTertiary, onTertiaryContainer = lightOnTertiary,
            background = lightBackground, onBackground = lightOnBackground,
            surface = white, onSurface = lightOnBackground,
            surfaceVariant = white, onSurfaceVariant = lightOnBackground,
            surfaceTint = lightPrimary,
            inverseSurface = Color.Unspecified,
            inverseOnSurface = Color.Unspecified,
            error = Color.Unspecified, onError = lightPrimary,
            errorContainer = lightTertiary, onErrorContainer = lightOnTertiary,
            outline = lightOnBackground,
            outlineVariant = lightTertiary,
            scrim = Color.Unspecified
        ),
        lightPrimary,
        lightPrimary,
        lightPrimary,
        lightTertiary,
        lightOnTertiary,
        lightSecondary,
        lightSecondary,
        lightBackground,
        lightPrimary,
        lightPrimary,
        lightPrimary.copy(alpha = 0.4f),
        white,
        lightOnBackground,
        lightOnBackground
    )

    /**
     * Text fields and buttons share the same 8 dp rounded corner, and card gets null.
     */
    fun createShapes(): LoginAccountShapes = LoginAccountShapes(
        card = null,
        textField = RoundedCornerShape(8.dp),
        button = RoundedCornerShape(8.dp)
    )

    /**
     * Every style uses appFontFamily with zero letter spacing. The three body styles are 15 sp
     * Normal and differ only in bodyLarge's 20 sp line height. labelLarge and labelMedium are
     * identical 14 sp bold centered text.
     */
    fun createTypography(): LoginAccountTypography = LoginAccountTypography(
        titleLarge = TextStyle(
            fontSize = 17.sp, fontWeight = FontWeight.Bold,
            fontFamily = appFontFamily, letterSpacing = 0.sp
        ),
        titleSmall = TextStyle(
            fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
            fontFamily = appFontFamily, letterSpacing = 0.sp
        ),
        bodyLarge = TextStyle(
            fontSize = 15.sp, fontWeight = FontWeight.Normal,
            fontFamily = appFontFamily, letterSpacing = 0.sp,
            lineHeight = 20.sp
        ),
        bodyMedium = TextStyle(
            fontSize = 15.sp, fontWeight = FontWeight.Normal,
            fontFamily = appFontFamily, letterSpacing = 0.sp
        ),
        bodySmall = TextStyle(
            fontSize = 15.sp, fontWeight = FontWeight.Normal,
            fontFamily = appFontFamily, letterSpacing = 0.sp
        ),
        labelLarge = TextStyle(
            fontSize = 14.sp, fontWeight = FontWeight.Bold,
            fontFamily = appFontFamily, letterSpacing = 0.sp,
            textAlign = TextAlign.Center
        ),
        labelMedium = TextStyle(
            fontSize = 14.sp, fontWeight = FontWeight.Bold,
            fontFamily = appFontFamily, letterSpacing = 0.sp,
            textAlign = TextAlign.Center
        )
    )
}
