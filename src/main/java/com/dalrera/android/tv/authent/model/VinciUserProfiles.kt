/*
 * Holds a user's profile data as kotlinx serializable fields; @Keep stops code shrinking from
 * removing the class.
 */
package com.dalrera.android.tv.authent.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class VinciUserProfiles(
    val ascId: String?,
    val login: String,
    val logins: List<String>,
    val suggestedLogins: List<String>,
    val lines: List<VinciLine>
)
