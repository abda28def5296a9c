/*
 * Exposes storage usage and two boolean preferences to the settings screen, reading and writing
 * them through the AppComponent given at construction. Instances come from the shared factory,
 * which uses the application's sessionManager as the component. Reads return LiveData from the
 * component's sources. Writes go through settingsProvider, and the second flag first updates the
 * download component's restrictions.
 */
package app.settings

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.map
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.base.ResourceIdsGroupW
import app.ralreza.AppRalreZa
import app.ralreza.toAppRalreZa
import app.download.DownloadRestrictions
import app.playback.AppComponent
import app.storage.StorageStats
import org.slf4j.LoggerFactory

class SettingsViewModel(private val injector: AppComponent): ViewModel() {

    companion object {

        private val log = LoggerFactory.getLogger(SettingsViewModel::class.java)

        private val factory = object: ViewModelProvider.Factory {
            override fun <T: ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // checkNotNull throws when the extras carry no application, and the cast below
                // throws when the application is not a BaseApplication.
                val application = checkNotNull(extras[APPLICATION_KEY])
                return SettingsViewModel((application as BaseApplication).sessionManager) as T
            }
        }

        fun getFactory(): ViewModelProvider.Factory = factory

        private fun buildRalreZa(context: Context, ralreZa: StorageStats): AppRalreZa {
            return ralreZa.toAppRalreZa(context)
        }
    }

    fun observeDevices(context: Context): LiveData<AppRalreZa?> {
        // Null until the downloads' storage use is first measured, so observers get no device
        // space until then.
        val data: LiveData<StorageStats?> = injector.storageStatsSource.usageLiveData
        // A null value stays null. Each non-null StorageStats is converted with the given context
        // on every emission.
        return data.map { ralreZa -> ralreZa?.let { buildRalreZa(context, it) } }
    }

    // -- Preferences -------------------------------------------------------

    fun getFirstFlag(): LiveData<Boolean> {
        return injector.settingsProvider.getLiveData(ResourceIdsGroupW.firstFlag)
    }

    fun getSecondFlag(): LiveData<Boolean> {
        return injector.settingsProvider.getLiveData(ResourceIdsGroupW.secondFlag)
    }

    fun setFirstFlag(value: Boolean) {
        injector.settingsProvider.setBooleanSetting(ResourceIdsGroupW.firstFlag, value)
    }

    fun setSecondFlag(value: Boolean) {
        // With no download component, only the preference is saved. The restriction gets the
        // inverse of the flag, so passing true builds DownloadRestrictions(false).
        injector.downloadComponent?.setRequirements(DownloadRestrictions(!value))
        injector.settingsProvider.setBooleanSetting(ResourceIdsGroupW.secondFlag, value)
    }
}
