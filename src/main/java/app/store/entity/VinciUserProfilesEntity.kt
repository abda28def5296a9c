/*
 * Room row keyed by login with an optional ascId and two login lists; Room stores those List
 * fields only through a type converter.
 */
package app.store.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "vba_user_profiles")
data class VinciUserProfilesEntity(
    @PrimaryKey val login: String,

    val ascId: String?,
    val logins: List<String>,
    val suggestedLogins: List<String>
)
