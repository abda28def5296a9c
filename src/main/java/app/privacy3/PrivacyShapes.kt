package app.privacy3

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/***
 * Data class for shape customization of privacy
 */
data class PrivacyShapes(
    val dialog: Shape = RoundedCornerShape(12.dp),
    val dialogAcceptButton: Shape = RoundedCornerShape(6.dp),
    val dialogManageConsentsButton: Shape = RoundedCornerShape(6.dp),
    val consentsDenyAllButton: Shape = RoundedCornerShape(10.dp),
    val consentsAcceptAllButton: Shape = RoundedCornerShape(10.dp),
    val consentsSaveButton: Shape = RoundedCornerShape(10.dp)
)
