package com.dalrera.android.services.welbevia.ws.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every section defaults to null, so a spec that leaves out a section keeps it null.
 */
data class DesignSpecsWsModel(
        @field:c_2("banner")
        var banner: DesignSpecsBannerWsModel? = null,        @field:c_2("popup")
        var popup: DesignSpecsPopupWsModel? = null,        @field:c_2("other")
        var other: DesignSpecsOtherWsModel? = null,        @field:c_2("inAppVote")
        var inAppVote: DesignSpecsInAppVoteWsModel? = null

)
