/*
 * Either no top bar, or a top bar with a back-click callback.
 */
package app.browse

sealed class TopAppBarState {
    data object NoTopAppBar : TopAppBarState()
    data class WithTopAppBar(val onBackClick: () -> Unit) : TopAppBarState()
}
