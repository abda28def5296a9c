package app.tv.subscribe

import androidx.compose.runtime.Composable
import line.banner.SelectedLineBanner

/**
 * The Compose content of the option sheet: the banner of the line the option is subscribed for.
 */
internal enum class TviOptionComposables(private val content: @Composable () -> Unit) {
    Content({ SelectedLineBanner() });

    fun get(): @Composable () -> Unit = content
}
