package app.recording

import com.dalrera.android.tv.record.model.RecordCasting
import com.google.gson.annotations.SerializedName as c_2

internal data class CastingWsModel(

    @c_2("id")
    val id: String? = null,

    @c_2("sequence")
    val sequence: Int? = null,

    @c_2("fullName")
    val fullName: String? = null,

    @c_2("role")
    val role: String? = null,

    @c_2("actorRole")
    val actorRole: String? = null
) {
    /**
     * Returns null unless id and fullName are both present, so mapNotNull callers drop incomplete
     * entries. sequence is never passed on.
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
