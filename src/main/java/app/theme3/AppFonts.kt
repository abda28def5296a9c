/*
 * Holds one font family and a Material 3 type scale built from it, both created once when the
 * object is first used. The functions return the same instances as the properties, so callers can
 * use either form.
 */
package app.theme3

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily

/**
 * The app's text faces: the device's sans-serif family, and the Material 3 type scale set in it.
 */
object AppFonts {

    val fontFamily: FontFamily = FontFamily.SansSerif

    fun fontFamily(): FontFamily = fontFamily

    fun defaultFontFamily(): FontFamily = fontFamily

    /**
     * Starts from the library's default scale and replaces only the family of all fifteen styles,
     * keeping their sizes, weights and line heights.
     */
    val typography: Typography = Typography().let { base ->
        fun TextStyle.inFamily() = copy(fontFamily = this@AppFonts.fontFamily)
        base.copy(
            displayLarge = base.displayLarge.inFamily(),
            displayMedium = base.displayMedium.inFamily(),
            displaySmall = base.displaySmall.inFamily(),
            headlineLarge = base.headlineLarge.inFamily(),
            headlineMedium = base.headlineMedium.inFamily(),
            headlineSmall = base.headlineSmall.inFamily(),
            titleLarge = base.titleLarge.inFamily(),
            titleMedium = base.titleMedium.inFamily(),
            titleSmall = base.titleSmall.inFamily(),
            bodyLarge = base.bodyLarge.inFamily(),
            bodyMedium = base.bodyMedium.inFamily(),
            bodySmall = base.bodySmall.inFamily(),
            labelLarge = base.labelLarge.inFamily(),
            labelMedium = base.labelMedium.inFamily(),
            labelSmall = base.labelSmall.inFamily()
        )
    }

    fun typography(): Typography = typography
}
