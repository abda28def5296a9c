package app.nps

import androidx.compose.runtime.Composable

/**
 * The dialogs' default close icons, built once and shared.
 */
object NpsDialogSingletons {
    val lambda1: @Composable () -> Unit = { NpsDialogLambda1.render() }
    val lambda2: @Composable () -> Unit = { NpsDialogLambda2.render() }
    val lambda3: @Composable () -> Unit = { NpsDialogLambda3.render() }
}
