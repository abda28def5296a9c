/*
 * Describes the four UI states for choosing a meta option: loading, no option, options found, or
 * an error with its message. Each non-loading state carries the authorized service access, which
 * is required only when options exist.
 */
package app.selectmeta

import app.browse.ErrorMessage
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.welvelia.android.gen8.core.model.Gen8ServiceAccess

sealed interface SelectMetaOptionUiState {

    data object Loading : SelectMetaOptionUiState

    data class NoOption(
        val tviServiceAccessAuthorized: Gen8ServiceAccess.Authorized?,
    ) : SelectMetaOptionUiState

    data class HasOption(
        val tviServiceAccessAuthorized: Gen8ServiceAccess.Authorized,
        val options: List<TviMetaOption>,
    ) : SelectMetaOptionUiState

    data class Error(
        val tviServiceAccessAuthorized: Gen8ServiceAccess.Authorized?,
        val errorMessage: ErrorMessage,
    ) : SelectMetaOptionUiState
}
