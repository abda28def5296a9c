package app.theme

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.launcher.CdnWsResultDao
import com.dalrera.android.services.common.api.data.Referrer
import com.dalrera.android.services.core.sfr.model.Application
import core.sfr.DalreraCoreSfr
import core.sfr.BaseDao
import org.slf4j.Logger
import org.slf4j.LoggerFactory

open class ApplicationViewModel : ViewModel() {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(ApplicationViewModel::class.java)
    }

    /**
     * Get all applications as LiveData
     */
    open fun getApplications(): LiveData<Result<List<Application>>> {
        // Collection runs in viewModelScope's context, so it stops when the ViewModel is cleared.
        // It also runs only while the LiveData has active observers.
        return BaseDao.getInstance().getApplicationsFlow().asLiveData(context = this.viewModelScope.coroutineContext)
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
            // Sends the calling app's package as the cross-app referrer and the selected
            // application's package as the target.
            CdnWsResultDao.start(
                it, DalreraCoreSfr.getInstance().getCallback().reportListener,
                Referrer.CrossAppReferrer(it.packageName, null),
                applicationData.packageName,
                null
            )
        }
    }
}
