package app.device.info

import app.info.ApplicationInfo2
import app.info.DeviceInfo2
import app.info.OsInfo
import app.servicescore.DalreraServicesCoreCallback
import app.servicescore.LocalizedLabels

/**
 * What the realtime report web service needs: the credentials (title is the login, description the
 * password), the application, OS and device descriptions and the app's callback for the HTTP
 * client.
 */
interface SunDependencies {
    fun getSecurityToken(): LocalizedLabels

    fun getApplicationInfo(): ApplicationInfo2

    fun getOsInfo(): OsInfo

    fun getDeviceInfo(): DeviceInfo2

    fun getServicesCoreCallback(): DalreraServicesCoreCallback
}
