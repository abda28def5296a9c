/*
 * Defines a record that Room stores as a table row, Gson maps to JSON under the names given in
 * @SerializedName, and Android passes between components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order, with a 0/1 int before each
 * nullable non-string value (duration, map, network) to mark null. Fields without @Expose, and
 * dbId with serialize = false, are left out of output when Gson is set to honor @Expose only.
 */
package com.dalrera.android.services.core.internal.data

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import util.date.DateUtils

@Entity
class RealtimeTag(@Expose(serialize = false) @PrimaryKey(autoGenerate = true) var dbId: Long = 0,
                  @SerializedName("sessionId") @ColumnInfo(name = "rt_tag_session_id") var sessionId: String? = null,
                  @Expose @SerializedName("sessionType") @ColumnInfo(name = "rt_tag_session_type") var sessionType: String? = null,
                  @Expose @SerializedName("ts") @ColumnInfo(name = "rt_tag_ts") var ts: String? = DateUtils.formatIsoUtc(System.currentTimeMillis()),
                  @Expose @SerializedName("type") @ColumnInfo(name = "rt_tag_type") var type: String? = null,
                  @Expose @SerializedName("key") @ColumnInfo(name = "rt_tag_key") var key: String? = null,
                  @Expose @SerializedName("value") @ColumnInfo(name = "rt_tag_value") var value: String? = null,
                  @Expose @SerializedName("identity") @ColumnInfo(name = "rt_tag_identity") var identity: String? = null,
                  @Expose @SerializedName("line") @ColumnInfo(name = "rt_tag_line") var line: String? = null,
                  @Expose @SerializedName("order") @ColumnInfo(name = "rt_tag_order") var order: String? = null,
                  @SerializedName("durationInMs") @ColumnInfo(name = "rt_tag_duration_ms") var durationInMs: Int? = null,
                  @Expose @SerializedName("kv") @ColumnInfo(name = "rt_tag_kv") var kvStore: HashMap<String, String>? = null,
                  @Expose @SerializedName("osVersionName") @ColumnInfo(name = "rt_tag_os") var osVersionName: String? = null,
                  @Expose @SerializedName("appVersionName") @ColumnInfo(name = "rt_tag_device") var appVersionName: String? = null,
                  @Expose @SerializedName("network") @ColumnInfo(name = "rt_tag_network") var network: Network? = null,
) : Parcelable {

    // Falls back to the default Object form (class name and hash code), so logs show no field
    // values.
    override fun toString(): String {
        return super.toString()
    }

    // PARCELABLE

    override fun describeContents(): Int {
        // Zero because no file descriptors are written into the parcel.
        return 0
    }

    // Writes fields in the exact order createFromParcel reads them. Adding, removing or reordering
    // a write here without the matching read shifts every later value.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(dbId)
        dest.writeString(sessionId)
        dest.writeString(sessionType)
        dest.writeString(ts)
        dest.writeString(type)
        dest.writeString(key)
        dest.writeString(value)
        dest.writeString(identity)
        dest.writeString(line)
        dest.writeString(order)

        // A Parcel has no nullable int, so a flag goes first. durationInMs = 250 writes 1 then
        // 250, and null writes only 0.
        if (durationInMs == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(durationInMs!!)
        }

        // The local copy lets the compiler smart-cast the mutable property to non-null in the else
        // branch. A map of two entries writes 1, 2, then key1, value1, key2, value2. HashMap
        // iteration order is unspecified, so entries may come out in any order.
        val kvStore = this.kvStore

        if (kvStore == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(kvStore.size)
            kvStore.entries.forEach { entry ->
                dest.writeString(entry.key)
                dest.writeString(entry.value)
            }
        }

        dest.writeString(osVersionName)
        dest.writeString(appVersionName)

        // After the flag, Network writes its own fields, so Network.CREATOR must consume exactly
        // what Network.writeToParcel writes.
        if (network == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            network!!.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RealtimeTag> = object : Parcelable.Creator<RealtimeTag> {

            override fun createFromParcel(parcel: Parcel): RealtimeTag {
                val dbId = parcel.readLong()
                val sessionId = parcel.readString()
                val sessionType = parcel.readString()
                val ts = parcel.readString()
                val type = parcel.readString()
                val key = parcel.readString()
                val value = parcel.readString()
                val identity = parcel.readString()
                val line = parcel.readString()
                val order = parcel.readString()

                // Reads the flag first; the second int is read as the duration only when the flag
                // is not 0.
                val durationInMs =
                    if (parcel.readInt() == 0) null else parcel.readInt()

                // The size read here presizes the map and sets how many key/value string pairs are
                // consumed. The map is built with nullable types and then cast. Generic types are
                // erased, so the cast is not checked at runtime.
                @Suppress("UNCHECKED_CAST")
                val kvStore: HashMap<String, String>? = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size: Int = parcel.readInt()
                    HashMap<String?, String?>(size).also {
                        repeat(size) { _ ->
                            val k: String? = parcel.readString()
                            val v: String? = parcel.readString()
                            it[k] = v
                        }
                    } as HashMap<String, String>
                }

                val osVersionName = parcel.readString()
                val appVersionName = parcel.readString()

                // Mirrors the network flag that writeToParcel writes last.
                val network = if (parcel.readInt() == 0) {
                    null
                } else {
                    Network.CREATOR.createFromParcel(parcel)
                }

                // Named arguments tie each read value to its parameter, so the read order above,
                // not this call, must match the write order.
                return RealtimeTag(
                    dbId = dbId,
                    sessionId = sessionId,
                    sessionType = sessionType,
                    ts = ts,
                    type = type,
                    key = key,
                    value = value,
                    identity = identity,
                    line = line,
                    order = order,
                    durationInMs = durationInMs,
                    kvStore = kvStore,
                    osVersionName = osVersionName,
                    appVersionName = appVersionName,
                    network = network
                )
            }

            // Required by Parcelable.Creator for arrays of this type; every slot starts as null.
            override fun newArray(size: Int): Array<RealtimeTag?> {
                return arrayOfNulls(size)
            }
        }
    }
}
