package com.dalrera.android.services.privacy.model

import br.e

data class PrivacyDataAnswer(val privacyPurposeList: List<PrivacyPurpose> = ArrayList()) {

    companion object {
        private val LOGGER = e.k(PrivacyDataAnswer::class.java)

        private fun formatChange(it: PrivacyPurpose) =
            "${it.typeConsent} from ${it.currentValue} to ${it.newValue} "

    }

    fun isAtLeastOnePositiveAnswer(): Boolean {
        return privacyPurposeList.any { it.newValue }
    }

    /**
     * True when any purpose's new value differs from its current one; an empty list gives false.
     */
    val isConsentsUpdated: Boolean
        get() = privacyPurposeList.any { it.newValue != it.currentValue }

    override fun toString(): String {
        var message = ""
        return message
    }
}
