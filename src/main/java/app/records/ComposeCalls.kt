package app.records

import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter

/**
 * The material3 calls of the record screens' lambdas under names Java can call (their JVM names
 * carry a hyphen); colours pass as their packed Long value, every other argument at its default.
 */
object ComposeCalls {
    @JvmStatic
    @Composable
    fun divider() = HorizontalDivider()

    @JvmStatic
    @Composable
    fun icon(painter: Painter, contentDescription: String?, tint: Long) =
        Icon(painter, contentDescription, tint = Color(tint.toULong()))

    @JvmStatic
    @Composable
    fun surface(content: @Composable () -> Unit) = Surface(content = content)

    @JvmStatic
    @Composable
    fun tertiaryColor(): Long = MaterialTheme.colorScheme.tertiary.value.toLong()

    @JvmStatic
    @Composable
    fun onBackgroundColor(): Long = MaterialTheme.colorScheme.onBackground.value.toLong()
}
