package app.info

import android.content.Context
import android.os.Build
import app.servicescore.AppIconResources
import com.dalrera.android.services.core.internal.data.Os
import org.slf4j.LoggerFactory

/**
 * Classe qui permet de créer des informations de l'`OS`.
 */
class OsInfo ( private val context : Context ) {

    companion object {
        private val logger = LoggerFactory.getLogger(OsInfo::class.java)
    }

    private val osName: String
        get() {
            // Read on every access; the resource boolean selects "androidtv".
            return if (context.resources.getBoolean(AppIconResources.appIcon)) {
                "androidtv"
            } else "android"
        }

    /**
     * Créer un objet OS.
     *
     * @return Un objet [Os].
     */
    fun createOs(): Os {
        // Combines the release string with the integer SDK level.
        return Os(osName, Build.VERSION.RELEASE, Build.VERSION.SDK_INT)
    }
}
