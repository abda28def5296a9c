// Stand-in for accompanist placeholder-material3 (not served by Maven Central): the fade highlight
// in the colours of the current Material 3 theme, built on accompanist-placeholder's fade.
package com.google.accompanist.placeholder.material3

import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.google.accompanist.placeholder.PlaceholderDefaults
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.fade as coreFade

@Composable
fun PlaceholderHighlight.Companion.fade(
    highlightColor: Color = MaterialTheme.colorScheme.surface.copy(alpha = 0.6f),
    animationSpec: InfiniteRepeatableSpec<Float> = PlaceholderDefaults.fadeAnimationSpec,
): PlaceholderHighlight = PlaceholderHighlight.coreFade(highlightColor = highlightColor, animationSpec = animationSpec)
