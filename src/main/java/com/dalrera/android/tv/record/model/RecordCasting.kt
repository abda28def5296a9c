/*
 * Parcelable credit linking a person to a production role, with an optional actorRole.
 */
package com.dalrera.android.tv.record.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class RecordCasting(
    val id: String,
    val fullName: String,
    val role: Role2,
    val actorRole: String?
) : Parcelable {
    enum class Role2 {
        ACTOR, DIRECTOR, SOUNDTRACK, WRITER, PRESENTER, CREATOR, OTHER
    }
}
