package app.auth.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

// ==================== 形状配置 ====================
data class AuthentUiShapes(
    val buttonBorder: BorderStroke? = null,
    val buttonShape: Shape = RoundedCornerShape(12.dp),
    val outlinedTextFieldShape: Shape = RoundedCornerShape(12.dp),
    val cardShape: Shape = RoundedCornerShape(12.dp)
)
