/*
 * Holds one casting entry from JSON with every field optional, and converts it to a RecordCasting
 * when enough is present.
 */
package app.recording

import com.dalrera.android.tv.record.model.RecordCasting
import com.google.gson.annotations.SerializedName

internal data class CastingWsModel(

    @SerializedName("id")
    val id: String? = null,

    @SerializedName("sequence")
    val sequence: Int? = null,

    @SerializedName("fullName")
    val fullName: String? = null,

    @SerializedName("role")
    val role: String? = null,

    @SerializedName("actorRole")
    val actorRole: String? = null
) {
    /**
     * Returns null unless both id and fullName are set, which lets toRecordDetails drop the entry.
     * The role string goes through CastingRoleMapper, and sequence is not carried over.
     */
    fun toRecordCasting(): RecordCasting? {
        return if (id != null && fullName != null) RecordCasting(
            id = id,
            fullName = fullName,
            role = CastingRoleMapper.parseRole(role),
            actorRole = actorRole
        ) else null
    }
}
