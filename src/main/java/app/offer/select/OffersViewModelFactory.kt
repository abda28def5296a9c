/*
 * Builds OffersViewModel from creation extras, taking the context and session manager from the
 * BaseApplication and the parameters from the view model arguments.
 */
package app.offer.select

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.core.text.getViewModelArguments

class OffersViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // checkNotNull throws if the extras carry no application, and the cast requires a
        // BaseApplication.
        val baseApplication = (checkNotNull(extras[APPLICATION_KEY]) as BaseApplication)
        val appComponent = baseApplication.sessionManager
        val applicationContext = baseApplication.applicationContext
        // Creation fails with an error naming Parameters when no arguments of that type were
        // supplied.
        val params = getViewModelArguments(extras) as? OffersViewModel.Parameters
            ?: error("Unable to fetch arguments of type ${OffersViewModel.Parameters::class.qualifiedName}")
        return OffersViewModel(
            applicationContext = applicationContext,
            injector = appComponent,
            params = params
        ) as T
    }
}
