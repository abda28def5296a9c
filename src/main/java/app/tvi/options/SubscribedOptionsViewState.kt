package app.tvi.options

import app.browse.ErrorMessage
import app.tvi.model.TviSubscribedOption
import com.welvelia.android.gen8.core.model.Gen8ServiceAccess

/**
 * Produced by SubscribedOptionsViewModelState.toViewState. NoSubscribedOption allows null access
 * because a failed access check leaves it unset.
 */
sealed interface SubscribedOptionsViewState {

    /**
     * Loading at initialisation
     */
    data object Loading : SubscribedOptionsViewState

    /**
     * Authorized access with at least one subscribed option
     */
    data class HasSubscribedOptions(
        val tviServiceAccessAuthorized: Gen8ServiceAccess.Authorized,
        val subscribedOptions: List<TviSubscribedOption>,
    ) : SubscribedOptionsViewState

    /**
     * Encountered an error and no data
     */
    data class NoSubscribedOption(
        val tviServiceAccessAuthorized: Gen8ServiceAccess.Authorized?,
        val errorMessage: ErrorMessage,
    ) : SubscribedOptionsViewState
}
