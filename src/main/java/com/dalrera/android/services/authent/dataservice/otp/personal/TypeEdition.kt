/*
 * Enum of four constants, which @Keep preserves through code shrinking.
 */
package com.dalrera.android.services.authent.dataservice.otp.personal

import androidx.annotation.Keep

@Keep
enum class TypeEdition {
    ADRESSE_CONTACT,
    EMAIL_CONTACT,
    NUMERO_MOBILE_CONTACT,
    NUMERO_FIXE_CONTACT
}
