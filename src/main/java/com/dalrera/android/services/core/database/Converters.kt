/*
 * Room type converters that turn model objects into column values and back: object models and the
 * string map become Gson JSON text, while the enums become int codes or constant names. Each
 * write-side method pairs with a read-side method of the opposite types, and Room chooses the pair
 * by parameter and return type once SunDatabase registers this class. No state is shared; every
 * JSON call builds its own Gson instance. The enum readers never throw on an unknown stored value;
 * they fall back to a default constant instead.
 */
package com.dalrera.android.services.core.database

import androidx.room.TypeConverter
import com.dalrera.android.services.common.api.data.StatusAction
import com.dalrera.android.services.common.api.data.UserProfile
import com.dalrera.android.services.core.internal.data.Application
import com.dalrera.android.services.core.internal.data.Device
import com.dalrera.android.services.core.internal.data.Network
import com.dalrera.android.services.core.internal.data.Os
import com.dalrera.android.services.core.internal.data.WsResultId
import com.dalrera.android.services.core.internal.data.db.CustomDataType
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.util.HashMap

/**
 * Converters from models to database
 */
class Converters {

    /**
     * The TypeToken subclass keeps the generic arguments of HashMap<String, String> at runtime, so
     * toHashMap can ask Gson for a typed map despite erasure.
     */
    class HashMapTypeToken : TypeToken<HashMap<String, String>>()

    /* Transform in database format */

    @TypeConverter
    fun fromUserProfile(userProfile: UserProfile?): String {
        /**
         * A null profile serialises to the text "null", which toUserProfile parses back to null,
         * so the column never holds SQL NULL from this path.
         */
        return GsonBuilder().create().toJson(userProfile)
    }

    @TypeConverter
    fun fromApplication(application: Application?): String {
        return GsonBuilder().create().toJson(application)
    }

    @TypeConverter
    fun fromDevice(device: Device?): String {
        return GsonBuilder().create().toJson(device)
    }

    @TypeConverter
    fun fromNetwork(network: Network?): String {
        return GsonBuilder().create().toJson(network)
    }

    @TypeConverter
    fun fromOs(os: Os?): String {
        return GsonBuilder().create().toJson(os)
    }

    @TypeConverter
    fun statusActionToInt(status: StatusAction): Int {
        // The stored int is the enum's value code; toStatusAction reverses it by comparing against
        // each constant's value.
        return status.value
    }

    @TypeConverter
    fun wsResultIdToInt(wsResultId: WsResultId): Int {
        return wsResultId.getValue()
    }

    @TypeConverter
    fun fromCustomDataType(value: CustomDataType): String {
        // The constant's name is stored, so renaming a constant makes older rows read back as
        // CUSTOM_DATA_UNKNOWN through toCustomDataType.
        return value.name
    }

    @TypeConverter
    fun fromHashMap(value: HashMap<String, String>?): String {
        value?.let {
            return GsonBuilder().create().toJson(value)
        }

        // A null map is written as an empty string rather than JSON.
        return ""
    }

    /* Transform in application format */

    @TypeConverter
    fun toUserProfile(userProfile: String?): UserProfile? {
        // SQL NULL stays null without calling Gson; any other text is parsed as a UserProfile.
        return userProfile?.let { GsonBuilder().create().fromJson(it, UserProfile::class.java) }
    }

    @TypeConverter
    fun toApplication(application: String?): Application? {
        return application?.let { GsonBuilder().create().fromJson(it, Application::class.java) }
    }

    @TypeConverter
    fun toDevice(device: String?): Device? {
        return device?.let { GsonBuilder().create().fromJson(it, Device::class.java) }
    }

    @TypeConverter
    fun toNetwork(network: String?): Network? {
        return network?.let { GsonBuilder().create().fromJson(it, Network::class.java) }
    }

    @TypeConverter
    fun toOs(os: String?): Os? {
        return os?.let { GsonBuilder().create().fromJson(it, Os::class.java) }
    }

    @TypeConverter
    fun toStatusAction(status: Int): StatusAction {
        // Any code not matching one of the five constants, for example a value written by a newer
        // enum, reads as ACTION_OK.
        return when (status) {
            StatusAction.ACTION_OK.value -> StatusAction.ACTION_OK
            StatusAction.ACTION_SHOULD_WORK.value -> StatusAction.ACTION_SHOULD_WORK
            StatusAction.ACTION_UPGRADE_MODE_RECOMMENDED.value -> StatusAction.ACTION_UPGRADE_MODE_RECOMMENDED
            StatusAction.ACTION_UPGRADE_MODE_MANDATORY.value -> StatusAction.ACTION_UPGRADE_MODE_MANDATORY
            StatusAction.ACTION_NOT_COMPATIBLE.value -> StatusAction.ACTION_NOT_COMPATIBLE
            else -> StatusAction.ACTION_OK
        }
    }

    @TypeConverter
    fun toWsResultId(wsResultId: Int): WsResultId {

        // Codes other than the four listed map to INIT_APP.
        return when (wsResultId) {
            WsResultId.INIT_APP.getValue() -> WsResultId.INIT_APP
            WsResultId.UPDATE_APP.getValue() -> WsResultId.UPDATE_APP
            WsResultId.GET_APP.getValue() -> WsResultId.GET_APP
            WsResultId.REALTIME_REPORT_USAGE.getValue() -> WsResultId.REALTIME_REPORT_USAGE
            else -> WsResultId.INIT_APP
        }
    }

    @TypeConverter
    fun toCustomDataType(value: String): CustomDataType {
        return try {
            // valueOf throws for an unknown name; the catch turns that into CUSTOM_DATA_UNKNOWN.
            CustomDataType.valueOf(value)
        } catch (e: Exception) {
            CustomDataType.CUSTOM_DATA_UNKNOWN
        }
    }

    @TypeConverter
    fun toHashMap(value: String): HashMap<String, String> {
        // When Gson yields null, for instance on empty input, the elvis returns a fresh empty map
        // so callers never get null.
        return GsonBuilder().create().fromJson<HashMap<String, String>>(value, HashMapTypeToken().type) ?: HashMap()
    }
}
