/*
 * Groups the optional banner, popup, other and in-app vote design sections under their JSON keys.
 */
package com.dalrera.android.services.welbevia.ws.model

import com.google.gson.annotations.SerializedName

/**
 * Each parameter defaults to null, so absent sections stay null.
 */
data class DesignSpecsWsModel(
        @field:SerializedName("banner")
        var banner: DesignSpecsBannerWsModel? = null,        @field:SerializedName("popup")
        var popup: DesignSpecsPopupWsModel? = null,        @field:SerializedName("other")
        var other: DesignSpecsOtherWsModel? = null,        @field:SerializedName("inAppVote")
        var inAppVote: DesignSpecsInAppVoteWsModel? = null

)
