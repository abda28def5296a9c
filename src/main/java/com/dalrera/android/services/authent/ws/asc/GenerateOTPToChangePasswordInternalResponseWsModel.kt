package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName as JsonName
import otp.model.OtpCertificate
import otp.model.OtpNotification

/**
 * Both fields may be null, so callers must check each one before use.
 */
internal data class GenerateOTPToChangePasswordInternalResponseWsModel(
    /** notification de la demande */
    @JsonName("notification") val notification: OtpNotification? = null,
    /** l'acte renvoyé pour reset le mot de passe */
    @JsonName("acte") val certificate: OtpCertificate? = null
)
