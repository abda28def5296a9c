package app.theme

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.core.ActivityUtils
import com.dalrera.android.services.core.sfr.model.Application
import core.sfr.DalreraCoreSfr
import org.slf4j.Logger
import org.slf4j.LoggerFactory

open class ApplicationViewModel : ViewModel() {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(ApplicationViewModel::class.java)
    }

    /**
     * Get all applications as LiveData
     */
    open fun getApplications(): LiveData<List<Application>> {
        // Collection runs in viewModelScope's context, so it stops when the ViewModel is cleared.
        // It also runs only while the LiveData has active observers.
        return DalreraCoreSfr.getInstance().crossRefService.observeCdnDatabase().asLiveData(context = this.viewModelScope.coroutineContext)
    }

    /**
     * Open an application
     *
     * @param activity   The activity from which the application is opened
     * @param applicationData The application to be opened
     */
    fun openApplication(activity: Activity?, applicationData: Application) {
        // A null activity makes this a no-op.
        activity?.let {
            // Opens the selected application by its package, or its store page when it is not
            // installed.
            ActivityUtils.openAppByPackage(
                it,
                applicationData.packageName
            )
        }
    }
}
