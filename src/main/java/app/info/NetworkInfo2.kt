/*
 * Builds a Network record holding the operator SIM code and, when asked, the kind of transport the
 * active network uses. The SIM code is skipped when a boolean resource flag is set. The transport
 * is read only when addNetworkInfo is true and ACCESS_NETWORK_STATE is granted; otherwise bearer
 * stays unset.
 */
package app.info

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.core.content.PermissionChecker
import app.servicescore.AppIconResources
import app.servicescore.DalreraServicesCoreCallback
import com.dalrera.android.services.core.internal.data.Network
import org.slf4j.LoggerFactory
import app.crypto2.NetworkUtils

class NetworkInfo2 (private val context : Context, private val callback : DalreraServicesCoreCallback ) {

    companion object {
        private val logger = LoggerFactory.getLogger(NetworkInfo2::class.java)
    }

    fun createNetwork(addNetworkInfo: Boolean): Network {
        val network  = Network()
        //Code SIM Operation fournit par l'opératrice
        network.simCode =
            //Pas de code SIM d'opérateur pour un device Android TV
            if (context.resources.getBoolean(AppIconResources.appIcon)) {
                // This is the same resource flag OsInfo uses to report "androidtv".
                null
            } else {
                NetworkUtils.getSimOperatorCode(context)
            }
        //Informations reseau
        if (addNetworkInfo && PermissionChecker.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_NETWORK_STATE
            ) == PermissionChecker.PERMISSION_GRANTED
        ) {
            //Active network
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val capabilities = connectivityManager?.let {
                // activeNetwork can be null when there is no connection. Capabilities are then
                // null and bearer is left unset.
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            }
            capabilities?.let {
                // The first match wins, so a network that reports both WIFI and CELLULAR
                // transports is labeled "WIFI".
                network.bearer =
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) "WIFI"
                    else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) "ETHERNET"
                    else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) "CELLULAR"
                    else "OTHER"
            }
        }
        return network
    }

}
