package com.dalrera.android.services.privacy.model

import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2
import java.io.Serializable

data class PrivacyDataResponse(
    @a_2 @c_2("title") var title: String? = null,
    @a_2 @c_2("header") var header: String? = null,
    @a_2 @c_2("footer") var footer: String? = null,
    @a_2 @c_2("display") var isDisplay: Boolean = false,
    @a_2 @c_2("consentQuestions") val privacyPurposeList: List<PrivacyPurpose> = emptyList()
) : Serializable {

    companion object {
        /**
         * Fixed value, so serialized forms stay readable after compatible field changes.
         */
        private const val serialVersionUID: Long = 1
    }

    /**
     * Depends only on having consent questions, not on isDisplay.
     */
    fun needCguDisplay(): Boolean {
        return privacyPurposeList.isNotEmpty()
    }

    override fun toString(): String {
        return ""
    }
}
