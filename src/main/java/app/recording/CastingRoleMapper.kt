/*
 * Turns a free-text casting role into a RecordCasting.Role2 value, matching without regard to case
 * and falling back to OTHER.
 */
package app.recording

import com.dalrera.android.tv.record.model.RecordCasting

internal object CastingRoleMapper {

    fun parseRole(role: String?): RecordCasting.Role2 {
        return if (role == null) RecordCasting.Role2.OTHER else {
            // Because of lowercase(), "Actor" and "ACTOR" both give ACTOR. "scriptmaker" maps to
            // DIRECTOR, and both "musique" and "soundtrack" give SOUNDTRACK. A null role, or an
            // unlisted one such as "producer", gives OTHER.
            when (role.lowercase()) {
                "actor" -> RecordCasting.Role2.ACTOR
                "creator" -> RecordCasting.Role2.CREATOR
                "director" -> RecordCasting.Role2.DIRECTOR
                "presenter" -> RecordCasting.Role2.PRESENTER
                "writer" -> RecordCasting.Role2.WRITER
                "scriptmaker" -> RecordCasting.Role2.DIRECTOR
                "musique" -> RecordCasting.Role2.SOUNDTRACK
                "soundtrack" -> RecordCasting.Role2.SOUNDTRACK
                else -> RecordCasting.Role2.OTHER
            }
        }
    }
}
