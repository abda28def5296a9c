package app.settings5

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.diagnostics.DeviceInfo2
import app.util4.getPackageInfoCompat
import org.slf4j.LoggerFactory

/**
 * کلاس پایه برای ارائه اطلاعات مشترک برنامه و دستگاه
 */
abstract class AppInfoProvider(private val context: Context) {

    /**
     * نسخه اپلیکیشن جاری
     */
    val appVersion: String = resolveAppVersion()

    /**
     * شناسه یکتای دستگاه
     */
    val deviceId:String = DeviceInfo2.getDeviceId(context)

    /**
     * نام دستگاه (مثلاً Samsung SM-S921B)
     */
    val deviceName:String = DeviceInfo2.getManufacturerAndModel()

    /**
     * Filled from DeviceInfo2.getBluetoothName and read once at construction, so later changes are
     * not reflected.
     */
    val carrier:String = DeviceInfo2.getBluetoothName(context)

    /**
     * نسخه سیستم‌عامل (مثلاً 14 برای اندروید)
     */
    val osVersion:String = Build.VERSION.RELEASE

    /**
     * Runs from a property initializer during base-class construction, before any subclass
     * initializers. It therefore relies only on context.
     */
    private fun resolveAppVersion(): String {
        return try {
            val pm = context.packageManager
            val packageName = context.packageName
            val packageInfo = pm.getPackageInfoCompat(packageName)
            // Falls back to "0.1" both when versionName is null and when the package lookup throws
            // NameNotFoundException.
            packageInfo.versionName ?: "0.1"
        } catch (e: PackageManager.NameNotFoundException) {
            "0.1"
        }
    }

    /**
     * متد ساخت که زیرکلاس‌ها پیاده‌سازی می‌کنند
     */
    abstract fun createSession(enablePlayback: Boolean): okhttp3.OkHttpClient

    /**
     * ارائه سازنده‌ی پایه
     */
    abstract fun getConfig(): okhttp3.OkHttpClient.Builder

    /**
     * ارائه User-Agent
     */
    abstract val userAgent: String

    // دسترسی به Context در صورت نیاز زیر‌کلاس‌ها
    protected val appContext: Context
        get() = context

    companion object {
        private val LOG = LoggerFactory.getLogger(AppInfoProvider::class.java)
    }
}
