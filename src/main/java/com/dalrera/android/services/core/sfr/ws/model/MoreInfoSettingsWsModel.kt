/*
 * Top-level more-info settings, listing more-info groups separately for mobile, for TV and for the
 * JSON key huawei, which fills mobileHms.
 */
package com.dalrera.android.services.core.sfr.ws.model

import androidx.annotation.RestrictTo
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Data model handled by [CdnService.fetchMoreInfoSettings]:
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class MoreInfoSettingsWsModel {

    /**
     * Defaults to an empty list when built through the no-argument constructor and the key is
     * absent.
     */
    @Expose
    @SerializedName("mobile")
    val mobile: List<MoreInfoDataWsModel> = emptyList()

    @Expose
    @SerializedName("tv")
    val tv: List<MoreInfoDataWsModel> = emptyList()

    @Expose
    @SerializedName("huawei")
    val mobileHms: List<MoreInfoDataWsModel> = emptyList()

    override fun toString(): String {
        return ""
    }
}
