package login2

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The material3 Icon overloads under names Java can call (their JVM names carry a hyphen), with the
 * modifier and tint left at their defaults as in the lambdas of this package.
 */
object IconCalls {
    @JvmStatic
    @Composable
    fun icon(imageVector: ImageVector, contentDescription: String?) = Icon(imageVector, contentDescription)

    @JvmStatic
    @Composable
    fun icon(painter: Painter, contentDescription: String?) = Icon(painter, contentDescription)
}
