package com.dalrera.android.services.common.api.data

import android.os.Parcelable
import androidx.annotation.RestrictTo
import kotlinx.parcelize.Parcelize

/**
 * Status of the services, with an optional message and url
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
@Parcelize
data class Status(
    val action: StatusAction,
    val message: String?,
    val url: String?,
    val count: Int,
    var displayCount: Int = 0
) : Parcelable {

    /**
     * Prints as an empty string, so message and url never appear in logs.
     */
    override fun toString(): String {
        return ""
    }
}
