package com.dalrera.android.services.authent.model

import androidx.annotation.Keep

/**
 * Represents a rescue media
 */
@Keep
enum class RescueMedia { PHONE_NUMBER, EMAIL }
