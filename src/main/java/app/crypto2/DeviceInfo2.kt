/*
 * Works out one device identifier and keeps it in the "services.common" store under "Device.ID".
 * getDeviceId fills the shared DeviceIdCache through loadIdentity, which gathers a stored ID, the
 * Android ID, a generated ID and the hardware serial, then picks the first usable one.
 * getAndroidId compares the live Android ID with the one stored under "Device.AID". When they
 * differ, it wipes the cached and stored identity and parks the old value under "spoofed", which
 * loadSpoofedId returns once and then deletes.
 */
package app.crypto2

import android.content.Context
import android.os.Build
import android.provider.Settings
import app.client.ServiceLocator
import app.client.StyleResources
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import java.util.Locale

object DeviceInfo2 {
  private val log = LoggerFactory.getLogger(DeviceInfo2::class.java)
  /**
   * A value listed here counts as no Android ID at all, so the stored "Device.AID" is used
   * instead.
   */
  private val blockedAndroidIds = arrayOf("9774d56d682e549c")
  private val cache = DeviceIdCache()

  @JvmStatic
  fun getDeviceId(context: Context): String? {
    // Once loadIdentity has run, the ID is never null, because every fallback branch assigns a
    // non-null value.
    if (cache.deviceId == null) loadIdentity(context)
    return cache.deviceId
  }

  /**
   * An empty ID is returned as null too.
   */
  fun getDeviceIdOrNull(context: Context): String? = getDeviceId(context)?.takeIf { it.isNotEmpty() }

  fun getAndroidId(context: Context): String? {
    if (cache.androidId == null) {
      cache.androidId = Settings.Secure.getString(context.contentResolver, "android_id")
      if (blockedAndroidIds.contains(cache.androidId)) cache.androidId = null
      // This also runs when the live value was blocked or missing, and then resolveStored just
      // returns the stored value.
      cache.androidId = resolveStored(context, "Device.AID", cache.androidId)
    }
    return cache.androidId
  }

  // A changed value replaces the stored one; the old value is kept under "spoofed".
  private fun resolveStored(context: Context, key: String, value: String?): String? {
    val stored = ServiceLocator.getService(context).getString("services.common", key, null)
    if (value == null) return stored
    if (stored != value) {
      if (stored != null) {
        // Wiping also clears cache.deviceId. Example: stored "A" and live "B" leave spoofed="A",
        // Device.AID="B" and no Device.ID.
        clearStored(context)
        ServiceLocator.getService(context).putString("services.common", "spoofed", stored)
      }
      ServiceLocator.getService(context).putString("services.common", key, value)
    }
    return value
  }

  fun getModel(): String = Build.MODEL

  fun getDisplay(): String = Build.DISPLAY

  private fun readSerial(context: Context): String? {
    val info = context.resources.getBoolean(StyleResources.useDeviceSerial)
    val serial = if (info) {
      // From API 26, Build.getSerial needs a permission; a SecurityException gives null rather
      // than failing.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) Build.SERIAL else try {
        Build.getSerial()
      } catch (e: SecurityException) {
        null
      }
    } else null
    // An empty serial, or "unknown" in any letter case, counts as no serial.
    return serial?.takeIf { it.isNotEmpty() && it.lowercase(Locale.ROOT) != "unknown" }
  }

  suspend fun loadSpoofedId(context: Context): String? = withContext(Dispatchers.IO) {
    val spoofed = ServiceLocator.getService(context).getString("services.common", "spoofed", null)
    // The value is removed once read, so a second call returns null until another change is
    // detected.
    spoofed?.also { ServiceLocator.getService(context).remove("services.common", "spoofed") }
  }

  fun clearStored(context: Context) {
    cache.deviceId = null
    cache.androidId = null
    cache.generatedId = null
    ServiceLocator.getService(context).remove("services.common", "Device.ID", "Device.AID")
  }

  // Without a stored ID, falls back to the serial, then the Android ID, then the generated ID.
  @Synchronized
  private fun loadIdentity(context: Context): DeviceIdCache {
    // This must come before getAndroidId below. A changed Android ID clears cache.deviceId again,
    // which forces the fallback at the check that follows.
    cache.deviceId = cache.deviceId ?: ServiceLocator.getService(context).getString("services.common", "Device.ID", null)
    cache.androidId = cache.androidId ?: getAndroidId(context)
    cache.generatedId = cache.generatedId ?: BaseDao2.generateId(context)
    cache.serial = cache.serial ?: readSerial(context)
    // True when the ID is null, empty, or made only of spaces and control characters.
    if (cache.deviceId?.trim { it <= ' ' }?.isEmpty() != false) {
      val useSerial = cache.serial != null
      cache.deviceId = when {
        useSerial -> cache.serial
        cache.androidId?.trim { it <= ' ' }?.isEmpty() != false -> {
          val useGenerated = cache.generatedId?.trim { it <= ' ' }?.isEmpty() != false
          // The fixed string is used only when the serial, the Android ID and the generated ID are
          // all unusable.
          if (useGenerated) "generic_error_device_id" else cache.generatedId
        }
        else -> cache.androidId
      }
      ServiceLocator.getService(context).putString("services.common", "Device.ID", cache.deviceId)
    }
    return cache
  }

  class DeviceIdCache {
    var androidId: String? = null
    var deviceId: String? = null
    var serial: String? = null
    var generatedId: String? = null
  }
}
