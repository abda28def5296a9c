package app.core.text

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras

/**
 * The parameters a screen hands to its view model, carried in the view model's creation extras.
 */
interface ViewModelArguments

private object ViewModelArgumentsKey : CreationExtras.Key<ViewModelArguments>

/**
 * The owner's default creation extras (its saved state, application, ...) plus [params] when
 * given.
 */
fun creationExtrasOf(params: ViewModelArguments?, owner: ViewModelStoreOwner): CreationExtras {
    val defaults = (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
        ?: CreationExtras.Empty
    return MutableCreationExtras(defaults).apply {
        if (params != null) set(ViewModelArgumentsKey, params)
    }
}

/**
 * The parameters put in [extras] by [creationExtrasOf], or null when there are none.
 */
fun getViewModelArguments(extras: CreationExtras): ViewModelArguments? = extras[ViewModelArgumentsKey]
