/*
 * Holds the login text styles and repackages them as an AuthentUiTypography for the shared theme,
 * with each style overridable through the constructor.
 */
package app.login.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import app.auth.theme.AuthentUiTypography

/**
 * Every style is 14sp with zero letter spacing except bodySmall at 15sp; bodyMedium and error both
 * use Light weight and a 19sp line height, so they look alike unless overridden.
 */
data class LoginAccountTypography(
    val titleMedium: TextStyle = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.sp
    ),
    val titleSmall: TextStyle = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        letterSpacing = 0.sp
    ),
    val bodyMedium: TextStyle = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Light,
        letterSpacing = 0.sp,
        lineHeight = 19.sp
    ),
    val bodySmall: TextStyle = TextStyle(
        fontSize = 15.sp,
        fontWeight = FontWeight.Normal,
        letterSpacing = 0.sp
    ),
    val labelLarge: TextStyle = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.sp,
        textAlign = TextAlign.Center
    ),
    val error: TextStyle = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Light,
        letterSpacing = 0.sp,
        lineHeight = 19.sp
    ),
    val hyperlink: TextStyle = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.sp
    )
) {
    /**
     * Declared in the body, so it is built once per instance from the constructor values and left
     * out of equals and hashCode; copy(titleMedium = x) makes a new instance whose typography
     * includes x.
     */
    val typography: AuthentUiTypography = AuthentUiTypography(
        titleMedium = titleMedium,
        titleSmall = titleSmall,
        bodyMedium = bodyMedium,
        bodySmall = bodySmall,
        labelLarge = labelLarge,
        error = error,
        hyperlink = hyperlink,
    )
}
