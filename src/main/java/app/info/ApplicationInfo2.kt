package app.info

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat
import app.util4.getPackageInfoCompat
import com.dalrera.android.services.core.internal.data.Application
import com.dalrera.android.services.core.repository.PushRepository
import org.slf4j.LoggerFactory

class ApplicationInfo2 ( private val context : Context) {

    companion object {
        private val logger = LoggerFactory.getLogger(ApplicationInfo2::class.java)
    }

    /**
     * Stays null until setRepository is called; both push builders then return only the basic
     * info.
     */
    private var repository: PushRepository? = null

    /**
     * Construit l'application en incluant les paramètres push du repository défini via [setRepository],
     * seulement si [includesNotificationEnabledStatus] est vrai
     */
    fun buildWithPushSettings(includesNotificationEnabledStatus: Boolean): Application {
        val application = buildBasicInfo()
        //Chercher les informations push
        val pushRepository : PushRepository? = repository?.takeIf{includesNotificationEnabledStatus
        }
        pushRepository?.getConfiguration()?.let { configuration ->
            //DbPushConfiguration
            configuration.clientToken ?.let{
                // pushSettings is set only when a client token exists; otherwise it keeps the
                // Application default.
                val notificationEnabled = configuration.systemNotificationEnabled
                //7 : notifications activées ; 0 : notifications désactivées
                application.pushSettings = if(notificationEnabled) "7" else "0"
            }
            // pushId is copied whether or not a client token exists.
            configuration.pushId?.let{
                application.pushId = it
            }
        }
        return application
    }

    /**
     * Alternativement à [buildWithPushSettings], construit l'application en incluant les paramètres push provenant du repository
     */
    fun buildWithPushConnector(applicationHasPushEnabled : Boolean, notificationEnabled : Boolean): Application {
        val application = buildBasicInfo()
        repository?.let {
            it.getConfiguration()?.let { configuration ->
                //DbPushConfiguration
                configuration.clientToken?.let {
                    //Id connecteur
                    if(applicationHasPushEnabled || notificationEnabled) {
                        application.pushConnector = configuration.connectorIdentifier
                        application.pushToken = configuration.clientToken
                    }
                    //7 : notifications activées ; 0 : notifications désactivées
                    if(applicationHasPushEnabled) {
                        application.pushSettings = if(configuration.systemNotificationEnabled) "7" else "0"
                    }
                }
            }
        }
        return application
    }

    /**
     * Construit une nouvelle instance d'application, sans informations supplémentaires (le push sera donc absent)
     */
    fun buildBasicInfo(): Application {
        val packageName = context.packageName
        val application = Application().apply {
            id = packageName
        }
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfoCompat(packageName, 0)
            application.versionName = packageInfo.versionName
            application.versionCode = PackageInfoCompat.getLongVersionCode(packageInfo)
        } catch (e: PackageManager.NameNotFoundException) {
            application.versionName = ""
            application.versionCode = 0
        }
        return application
    }

    /**
     * Définir le repository à consulter pour l'information push
     */
    fun setRepository(repository : PushRepository?) {
        this.repository = repository
    }

}
