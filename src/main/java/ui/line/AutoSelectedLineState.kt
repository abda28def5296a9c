/*
 * Screen state: still loading, or loaded with a login and a refresh-in-progress flag.
 */
package ui.line

internal sealed interface AutoSelectedLineState {

    data object Loading : AutoSelectedLineState

    data class Loaded(
        val login: String,
        val isRefreshingSelectedLine: Boolean,
    ) : AutoSelectedLineState
}
