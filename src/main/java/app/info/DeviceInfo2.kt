/*
 * Builds Device records that describe the handset, its storage, memory and Google Play services
 * package. createDevice picks which fields to fill from three flags. createDeviceWithId and
 * createDeviceWithName build smaller records and add the id only when the callback's account type
 * allows it. Each call returns a new Device, and the class keeps no state between calls beyond its
 * context and callback.
 */
package app.info

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.SystemClock
import app.crypto2.DeviceInfo2.getDeviceId as getDeviceId2
import app.servicescore.ServicesCore
import app.servicescore.DalreraServicesCoreCallback
import com.dalrera.android.services.core.internal.data.Device
import org.slf4j.LoggerFactory
import push.platform.PackageUtils
import util.date.DateUtils

class DeviceInfo2 ( private val context : Context, private val callback : DalreraServicesCoreCallback) {

    companion object {
        private val logger = LoggerFactory.getLogger(DeviceInfo2::class.java)

        /**
         * Falls back to the literal "generic_error_device_id" when getDeviceId2 returns null or a
         * zero-length string, so callers always receive a non-empty id.
         */
        private fun readDeviceId(context : Context) : String {
            return getDeviceId2(context)?.takeIf{
                it.length > 0
            } ?: "generic_error_device_id"
        }

        /**
         * Uses decimal megabytes (10^6 bytes). The product is computed in Long before dividing, so
         * 1,000,000 blocks of 4096 bytes gives 4,096,000,000 / 1,000,000 = 4096.
         */
        private fun totalSpaceMb(fs: StatFs): Long {
            return fs.blockCountLong * fs.blockSizeLong / (1000 * 1000)
        }

        private fun availableSpaceMb(fs: StatFs): Long {
            return fs.availableBlocksLong * fs.blockSizeLong / (1000 * 1000)
        }

        /**
         * Returns 0 when the ActivityManager service is unavailable. totalMem is in bytes, so
         * 4,000,000,000 becomes 4000.
         */
        private fun totalRamMb(context: Context): Long {
            return (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?)?.let{
                val memoryInfo = ActivityManager.MemoryInfo()
                it.getMemoryInfo(memoryInfo)
                memoryInfo.totalMem / (1000 * 1000)
            }?: 0
        }
    }

    /**
     * withAll fills every field. withIdentifier on its own adds only the id, and withSpaceInfo on
     * its own adds only the total space. Name and manufacturer are set in every case.
     */
    fun createDevice(withAll: Boolean, withIdentifier: Boolean, withSpaceInfo: Boolean = false): Device {
        val device = Device()

        if (withAll || withIdentifier) {
            //Identifiant de l'appareil
            device.id = readDeviceId(context)
        }
        if (withAll) {
            //Date de dernier redémarrage
            val now = System.currentTimeMillis()
            val elapsedRealTime = SystemClock.elapsedRealtime()
            // Estimates the boot time as wall-clock now minus the time since boot. For example,
            // 10,000,000 ms minus 3,600,000 ms gives 6,400,000 ms.
            val date = now - elapsedRealTime
            device.lastReboot = DateUtils.formatCompactUtc(date)
            //Informations fournit par l'OS
            device.device = Build.DEVICE
            device.version = Build.DISPLAY
            //Taille de la mémoire vive
            device.ramInMb = totalRamMb(context)
            //Version du package Google Play Services
            device.playServicesVersion =
                PackageUtils.getAppVersion(context, "com.google.android.gms")
            // When no install time is returned, installDate is null and playServicesInstallDate
            // stays null.
            val installDate =
                PackageUtils.getFirstInstallTime(context, "com.google.android.gms")
            device.playServicesInstallDate =
                installDate?.let { DateUtils.formatCompactUtc(it) }

        }
        // Build.MODEL is used only when callback.getLanguage() returns null.
        device.name = callback.getLanguage()?: Build.MODEL
        device.manufacturer = Build.MANUFACTURER

        if (withAll || withSpaceInfo) {
            //Espace de stockage
            try {
                // An IllegalArgumentException from StatFs is swallowed, which leaves both space
                // fields unset.
                val fs = StatFs(Environment.getDataDirectory().absolutePath)
                device.totalSpaceInMb = totalSpaceMb(fs)
                // Free space is reported only with withAll, so withSpaceInfo alone yields total
                // space only.
                if (withAll) {
                    device.freeSpaceInMb = availableSpaceMb(fs)
                }
            } catch (e: IllegalArgumentException) {
            }
        }

        return device
    }

    /**
     * Créer un objet device contenant l'identifiant de l'appareil ; si [restrictIdToIdentifiedAccount]
     * est vrai, l'identifiant n'est ajouté que pour un compte identifié
     */
    fun createDeviceWithId(restrictIdToIdentifiedAccount: Boolean): Device {
        val device = Device()

        //Identifiant de l'appareil
        if (!restrictIdToIdentifiedAccount || callback.getAccountType() === ServicesCore.AccountType.IDENTIFIED) {
            // With restrictIdToIdentifiedAccount true, the id is added only for an IDENTIFIED
            // account type; otherwise it stays unset.
            device.id = getDeviceIdFromCompanion()
        }

        return device
    }

    /**
     * Créer un objet device comme [createDeviceWithId], complété du nom et du fabricant de l'appareil
     */
    fun createDeviceWithName(restrictIdToIdentifiedAccount : Boolean): Device {
        // Reuses the id rule from createDeviceWithId, then applies the same name and manufacturer
        // rule as createDevice.
        val device = createDeviceWithId(restrictIdToIdentifiedAccount)
        device.name = callback.getLanguage() ?: Build.MODEL
        device.manufacturer = Build.MANUFACTURER
        return device
    }

    private fun getDeviceIdFromCompanion(): String = readDeviceId(context)
}
