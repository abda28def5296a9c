package app.more.version

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.settings5.AppInfoProvider
import java.util.Calendar
import java.util.GregorianCalendar

class VersionViewModel(
    contextProvider: AppInfoProvider
) : ViewModel() {

    /**
     * The provider's appVersion is read once at construction, so later changes to it are not
     * reflected here.
     */
    private val versionName: MutableState<String> = mutableStateOf(contextProvider.appVersion)
    private val copyrightYear: MutableState<String> = mutableStateOf("")
    companion object {
        val factory = object : ViewModelProvider.Factory {

            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Get the Application object from extras
                val application = checkNotNull(extras[APPLICATION_KEY])
                // Throws ClassCastException if the running Application is not a BaseApplication.
                val extraApp = application as BaseApplication
                val appInfoProvider = extraApp.sessionManager.config

                return VersionViewModel(
                    contextProvider = appInfoProvider
                ) as T
            }
        }
    }

    init {
        // Copyright year taken from a fixed timestamp
        val year: Int = GregorianCalendar().apply{ timeInMillis = 1744642786000}.get(Calendar.YEAR)
        setCopyrightYear(year.toString())
    }

    private fun setCopyrightYear(year: String) {
        copyrightYear.value = year
    }

    fun getVersionName(): String {
        return versionName.value
    }
    fun getCopyrightYear(): String {
        return copyrightYear.value
    }
}
