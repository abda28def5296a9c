/*
 * Gson body for a password reinitialisation request carrying login, media and client profile under
 * the keys "login", "media" and "profilClient"; every field defaults to null.
 */
package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ReinitPasswordRequest(
    @SerializedName(value = "login") @Expose var login: String? = null,
    @SerializedName(value = "media") @Expose var media: String? = null,
    @SerializedName(value = "profilClient") @Expose var profileClient: String? = null
)
