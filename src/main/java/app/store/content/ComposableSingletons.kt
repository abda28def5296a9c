package app.store.content

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import gen8.compose.custom.LoadingIndicator

// Grid items that only show a loading indicator
object ComposableSingletons {
    /**
     * Kept as fields so every loading grid item reuses one lambda instance.
     */
    val lambda1: @Composable LazyGridItemScope.() -> Unit = { LoadingIndicator() }

    val lambda2: @Composable LazyGridItemScope.() -> Unit = { LoadingIndicator() }
}
