package com.dalrera.android.services.core.internal.data.init

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Body of the init call's answer: server time, poll thresholds, the action asked of the app and
 * the remote configurations.
 */
class InitAppResponseWsModel(
    @Expose @SerializedName("ts") val ts: String? = null,
    @Expose @SerializedName("polls") val polls: PollsWsModel? = null,
    @Expose @SerializedName("action") val action: ActionWsModel? = null,
    @Expose @SerializedName("configurations") val configurations: List<ConfigurationWsModel>? = null
) {
    class PollsWsModel(
        @Expose @SerializedName("nps") val nps: Int = 0,
        @Expose @SerializedName("redirectToStore") val redirectToStore: Int = 0
    )

    /**
     * action is one of SHOULD_UPGRADE, MUST_UPGRADE, SHOULD_WORK, NOT_COMPATIBLE; anything else
     * means all is well.
     */
    class ActionWsModel(
        @Expose @SerializedName("action") val action: String? = null,
        @Expose @SerializedName("message") val message: String? = null,
        @Expose @SerializedName("downloadUrl") val downloadUrl: String? = null,
        @Expose @SerializedName("count") val count: Int = 0
    )
}
