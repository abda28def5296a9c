package ui.line

/**
 * Internal ViewModel state, combining domain data with UI-only specific flags.
 *
 * This data class:
 * - Lives inside [ShowAutoSelectedLineViewModel] as the backing state
 * - Holds only primitive types and simple domain objects
 * - Is mapped to [AutoSelectedLineState] before being exposed to the UI
 */
internal data class ShowAutoSelectedLineViewModelState(
    val login: String? = null,
    val isLoading: Boolean = false,
    val isRefreshingSelectedLine: Boolean = false,
) {
    /**
     * Maps the internal ViewModel state to a UI-safe [AutoSelectedLineState].
     *
     * Example behavior:
     * - [isLoading] is `true` → [AutoSelectedLineState.Loading]
     * - otherwise → [AutoSelectedLineState.Loaded] with current [login] value
     */
    fun toLineState(): AutoSelectedLineState = if (isLoading) {
        // Loading takes priority, so login and isRefreshingSelectedLine are not exposed while it
        // is set.
        AutoSelectedLineState.Loading
    } else {
        // A null login becomes an empty string, so Loaded always holds a non-null value.
        AutoSelectedLineState.Loaded(login = login ?: "", isRefreshingSelectedLine = isRefreshingSelectedLine)
    }
}
