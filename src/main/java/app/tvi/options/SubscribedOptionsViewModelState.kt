/*
 * Holds the raw loading, access, options and error values and folds them into one of three view
 * states, with isLoading taking precedence over everything else.
 */
package app.tvi.options

import app.base.ResourceIds
import app.browse.ErrorMessage
import app.tvi.model.TviSubscribedOption
import com.welvelia.android.gen8.core.model.Gen8ServiceAccess

internal data class SubscribedOptionsViewModelState(
    val isLoading: Boolean = false,
    val tviServiceAccessAuthorized: Gen8ServiceAccess.Authorized? = null,
    val subscribedOptions: List<TviSubscribedOption>? = null,
    val errorMessage: ErrorMessage? = null,
) {
    fun toViewState(): SubscribedOptionsViewState =
        when {
            isLoading -> SubscribedOptionsViewState.Loading
            // Both must hold: authorized access with an empty list falls through to
            // NoSubscribedOption, where a null error becomes the generic one.
            tviServiceAccessAuthorized != null &&
                    !subscribedOptions.isNullOrEmpty() -> SubscribedOptionsViewState.HasSubscribedOptions(
                tviServiceAccessAuthorized,
                subscribedOptions
            )

            else -> SubscribedOptionsViewState.NoSubscribedOption(
                tviServiceAccessAuthorized,
                errorMessage ?: ErrorMessage(ResourceIds.genericError)
            )
        }
}
