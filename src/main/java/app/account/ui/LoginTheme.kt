/*
 * Wraps content in a Material 3 theme that uses the Gen8 light or dark color scheme with five
 * roles overridden, along with the app's shapes and typography.
 */
package app.account.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import app.theme3.AppFonts
import app.theme3.Gen8Palette
import app.theme3.shapes

@Composable
fun Gen8ThemeForLogin(
    darkTheme: Boolean = Gen8Palette.isGen8InDarkTheme(),
    content: @Composable () -> Unit,
) {
    val gen8ColorScheme =
        if (darkTheme) {
            // onError takes the scheme's own onError color, so it contrasts with error.
            // tertiaryContainer is tileBackground at 90% opacity.
            Gen8Palette.darkColorScheme.copy(
                primaryContainer = Gen8Palette.surfaceTint,
                onPrimaryContainer = Gen8Palette.surfaceVariant,
                tertiaryContainer = Gen8Palette.tileBackground.copy(alpha = 0.9f),
                onTertiaryContainer = Gen8Palette.brandContainer,
                onError = Gen8Palette.darkColorScheme.onError,
            )
        } else {
            // The light branch overrides the same five roles with the same palette values as the
            // dark one; only the base scheme and the onError it copies differ.
            Gen8Palette.lightColorScheme.copy(
                primaryContainer = Gen8Palette.surfaceTint,
                onPrimaryContainer = Gen8Palette.surfaceVariant,
                tertiaryContainer = Gen8Palette.tileBackground.copy(alpha = 0.9f),
                onTertiaryContainer = Gen8Palette.brandContainer,
                onError = Gen8Palette.lightColorScheme.onError,
            )
        }

    // shapes comes from app.theme3, so it replaces MaterialTheme's default shapes.
    MaterialTheme(
        colorScheme = gen8ColorScheme,
        shapes = shapes,
        typography = AppFonts.typography,
        content = content,
    )
}
