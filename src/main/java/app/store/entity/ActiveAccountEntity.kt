/*
 * Room row giving one accountType per login, with login as the primary key.
 */
package app.store.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user_accounts")
data class ActiveAccountEntity(
    @PrimaryKey val login: String,
    val accountType: String
)
