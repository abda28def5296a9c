package app.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Defaults: title 12.sp normal, item title 14.sp bold, item text 14.sp light, item action 14.sp
 * medium with 20.sp line height and 0.1.sp letter spacing. Equality compares all four styles.
 */
data class ApplicationTypography(
    private val title: TextStyle = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal
    ),
    private val itemTitle: TextStyle = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
    ),
    private val itemText: TextStyle = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Light
    ),
    private val itemAction: TextStyle = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        lineHeight = 20.sp,
        letterSpacing = 0.1.sp
    )
) {

    /**
     * Returns the item action type style for this theme.
     */
    fun getItemAction(): TextStyle {
        return itemAction
    }


    /**
     * Returns the item text type style for this theme.
     */
    fun getItemText(): TextStyle {
        return itemText
    }


    /**
     * Returns the item title type style for this theme.
     */
    fun getItemTitle(): TextStyle {
        return itemTitle
    }

    /**
     * Returns the title type style for this theme.
     */
    fun getTitle(): TextStyle {
        return title
    }
}
