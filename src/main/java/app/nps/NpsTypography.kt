/*
 * Holds the text styles used by the theme as one value with a default TextStyle per role. NpsTheme
 * receives an instance and provides it through LocalTypography, whose fallback is a default
 * NpsTypography().
 */
package app.nps

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Override one role with copy and keep the rest. The new TextStyle replaces the old one whole:
 * copy(screenTitle = TextStyle(fontSize = 24.sp)) drops the Bold weight, because fields left out
 * of a TextStyle stay unspecified.
 */
data class NpsTypography(
    val button: TextStyle =
        TextStyle(
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            letterSpacing = 0.1.sp,
            lineHeight = 20.0.sp,
        ),
    val dialogTitle: TextStyle =
        TextStyle(
            fontSize = 20.sp,
            fontWeight = FontWeight.Normal,
        ),
    val dialogTitleSmall: TextStyle =
        TextStyle(
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
        ),
    val screenTitle: TextStyle =
        TextStyle(
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        ),
    val screenIntro: TextStyle =
        TextStyle(
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
        ),
    val screenDescription: TextStyle =
        TextStyle(
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
        ),
    val screenNoteButton: TextStyle =
        TextStyle(
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        ),
    val screenText: TextStyle =
        TextStyle(
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
        ),
)
