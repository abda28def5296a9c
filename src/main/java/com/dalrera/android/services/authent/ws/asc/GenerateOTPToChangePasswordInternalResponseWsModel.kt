package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName
import otp.model.OtpCertificate
import otp.model.OtpNotification

/**
 * Both fields may be null, so callers must check each one before use.
 */
internal data class GenerateOTPToChangePasswordInternalResponseWsModel(
    /** notification de la demande */
    @SerializedName("notification") val notification: OtpNotification? = null,
    /** l'acte renvoyé pour reset le mot de passe */
    @SerializedName("acte") val certificate: OtpCertificate? = null
)
