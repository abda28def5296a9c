package app.auth.theme

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Contains the default values for spacing, size, padding and elevation used by AuthentBox Ui
 */
data class AuthentUiDimensions(

    /**
     * generic between screen and column, use to apply default dispatch before content
     */
    val screenHorizontalPadding: Dp = 15.dp,

    /**
     * generic between screen and column, use to apply default dispatch before content
     */
    val screenVerticalPadding: Dp = 7.dp,

    /**
     * generic between component, use to apply default dispatch before content
     */
    val verticalPadding: Dp = 20.dp,

    /**
     * generic between component, use to apply default dispatch before content
     */
    val horizontalPadding: Dp = 16.dp,


    val paddingBetweenTitleAndDescription: Dp = 16.dp,

    val buttonRadius: Dp = 12.dp,
    val buttonMinWidth: Dp = 64.dp,
    val buttonMinHeight: Dp = 48.dp,

    val buttonContentPadding: PaddingValues = PaddingValues(15.dp),

    /**
     * elevation of button.
     */
    val buttonElevation: Dp = 4.dp,

    /**
     * Elevation of card.
     */
    val cardElevation: Dp = 0.dp,

    /**
     * Corner radius of outlinedTextField.
     */
    private val outlinedTextFieldRadius: Dp = 12.dp,

    /**
     * Thickness of Divider.
     */
    private val dividerThickness: Dp = 1.dp
)
