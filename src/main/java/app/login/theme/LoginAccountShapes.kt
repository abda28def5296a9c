package app.login.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import app.auth.theme.AuthentUiShapes

/**
 * It holds a login account shapes, such as: border, outline border, shape ...
 *
 * By default values:
 * - buttonShape is [RoundedCornerShape] with a size of 12.dp
 * - outlinedTextFieldShape is [RoundedCornerShape] with a size of 12.dp
 * - cardShape is [RoundedCornerShape] with a size of 12.dp
 **/
@Immutable
data class LoginAccountShapes(
    private val buttonBorder: BorderStroke? = null,
    private val buttonShape: Shape = RoundedCornerShape(12.dp),
    private val outlinedTextFieldShape: Shape = RoundedCornerShape(12.dp),
    private val cardShape: Shape = RoundedCornerShape(12.dp),
) {
    /**
     * Named arguments keep each value in place even though cardShape and outlinedTextFieldShape
     * are listed in a different order. These 12.dp corners are set apart from buttonRadius and
     * outlinedTextFieldRadius in the dimensions, so changing one leaves the other as it was.
     */
    val authentUiShapes: AuthentUiShapes = AuthentUiShapes(
        buttonBorder = buttonBorder,
        buttonShape = buttonShape,
        cardShape = cardShape,
        outlinedTextFieldShape = outlinedTextFieldShape,
    )
}
