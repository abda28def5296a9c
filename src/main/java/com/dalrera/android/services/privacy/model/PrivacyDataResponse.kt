/*
 * Gson-mapped privacy screen content: title, header, footer, a display flag and the consent
 * questions. It is Serializable with a fixed serialVersionUID.
 */
package com.dalrera.android.services.privacy.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PrivacyDataResponse(
    @Expose @SerializedName("title") var title: String? = null,
    @Expose @SerializedName("header") var header: String? = null,
    @Expose @SerializedName("footer") var footer: String? = null,
    @Expose @SerializedName("display") var isDisplay: Boolean = false,
    @Expose @SerializedName("consentQuestions") val privacyPurposeList: List<PrivacyPurpose> = emptyList()
) : Serializable {

    companion object {
        private const val serialVersionUID: Long = 1
    }

    /**
     * Depends only on the question list, not on isDisplay. An empty list gives false even when
     * display is true.
     */
    fun needCguDisplay(): Boolean {
        return privacyPurposeList.isNotEmpty()
    }

    override fun toString(): String {
        return ""
    }
}
