/*
 * Holds the raw result of a load and decides which UI state it shows.
 */
package app.selectmeta

import app.base.ResourceIds
import app.browse.ErrorMessage
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.welvelia.android.gen8.core.model.Gen8ServiceAccess

internal data class SelectMetaOptionViewModelState(
    val isLoading: Boolean = false,
    val tviServiceAccessAuthorized: Gen8ServiceAccess.Authorized? = null,
    val options: List<TviMetaOption>? = null,
    val noOptionFound: Boolean = false,
    val errorMessage: ErrorMessage? = null,
) {
    /**
     * Checks in a fixed order: isLoading, then options with access, then noOptionFound, and
     * otherwise Error. Example: not loading, access set, options null, noOptionFound false and
     * errorMessage null gives Error with genericError. All default values also give Error.
     */
    fun toUiState(): SelectMetaOptionUiState {
        return when {
            isLoading -> SelectMetaOptionUiState.Loading
            // Options without an authorized access do not count, so that case falls through to the
            // later checks.
            tviServiceAccessAuthorized != null && options != null -> SelectMetaOptionUiState.HasOption(
                tviServiceAccessAuthorized = tviServiceAccessAuthorized,
                options = options
            )
            noOptionFound -> SelectMetaOptionUiState.NoOption(
                tviServiceAccessAuthorized = tviServiceAccessAuthorized
            )
            else -> SelectMetaOptionUiState.Error(
                tviServiceAccessAuthorized = tviServiceAccessAuthorized,
                errorMessage = errorMessage ?: ErrorMessage(messageId = ResourceIds.genericError),
            )
        }
    }
}
