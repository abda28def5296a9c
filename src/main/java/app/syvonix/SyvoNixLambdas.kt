/*
 * Holds a shared composable lambda that draws a loading indicator as one lazy grid item.
 */
package app.syvonix

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import gen8.compose.custom.LoadingIndicator

object SyvoNixLambdas {

    // grid item showing a loading indicator
    val item: @Composable LazyGridItemScope.() -> Unit = {
        LoadingIndicator()
    }
}
