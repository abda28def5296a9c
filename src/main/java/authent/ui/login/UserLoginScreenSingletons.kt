/*
 * Holds two composable column slots: one draws the default logo header and the other draws
 * nothing.
 */
package authent.ui.login

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal object UserLoginScreenSingletons {
    val contentLambda: @Composable ColumnScope.() -> Unit = {
        DefaultLogoHeader()
    }

    val emptyLambda: @Composable ColumnScope.() -> Unit = {
    }
}
