/*
 * Builds the CreationExtras for a ViewModel lookup, trying the given provider first, then the
 * owner's defaults, then an empty set.
 */
package app.contentdetail

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

internal class CreationExtrasLambda6(
    private val extrasProvider: (() -> CreationExtras)?,
    private val ownerLazy: Lazy<ViewModelStoreOwner>,
) : Function0<CreationExtras> {
    /**
     * The owner lazy is resolved only when extrasProvider is null; an owner without a default
     * factory gives CreationExtras.Empty.
     */
    override fun invoke(): CreationExtras =
        extrasProvider?.invoke()
            ?: (ownerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
}
