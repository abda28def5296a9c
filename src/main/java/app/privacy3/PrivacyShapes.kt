package app.privacy3

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

/***
 * Data class for shape customization of privacy (Dp(x), not x.dp: see PrivacyDimensions)
 */
data class PrivacyShapes(
    val dialog: Shape = RoundedCornerShape(Dp(12f)),
    val dialogAcceptButton: Shape = RoundedCornerShape(Dp(6f)),
    val dialogManageConsentsButton: Shape = RoundedCornerShape(Dp(6f)),
    val consentsDenyAllButton: Shape = RoundedCornerShape(Dp(10f)),
    val consentsAcceptAllButton: Shape = RoundedCornerShape(Dp(10f)),
    val consentsSaveButton: Shape = RoundedCornerShape(Dp(10f))
)
