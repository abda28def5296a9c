package app.nps

import androidx.compose.runtime.Composable

/**
 * The promote dialog's default icons, built once and shared.
 */
object NpsPromoteDialogSingletons {
    val lambda1: @Composable () -> Unit = { NpsPromoteDialogLambda1.render() }
    val lambda2: @Composable () -> Unit = { NpsPromoteDialogLambda2.render() }
}
