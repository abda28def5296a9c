/*
 * Holds the user's answers to privacy purposes, each with a current and a new consent value, and
 * derives whether any purpose was accepted or changed.
 */
package com.dalrera.android.services.privacy.model

import org.slf4j.LoggerFactory

data class PrivacyDataAnswer(val privacyPurposeList: MutableList<PrivacyPurpose> = ArrayList()) {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(PrivacyDataAnswer::class.java)

        private fun formatChange(it: PrivacyPurpose) =
            "${it.typeConsent} from ${it.currentValue} to ${it.newValue} "

    }

    fun isAtLeastOnePositiveAnswer(): Boolean {
        return privacyPurposeList.any { it.newValue }
    }

    /**
     * True as soon as one purpose's new value differs from its current one. An empty list gives
     * false here and in isAtLeastOnePositiveAnswer.
     */
    val isConsentsUpdated: Boolean
        get() = privacyPurposeList.any { it.newValue != it.currentValue }

    override fun toString(): String {
        var message = ""
        return message
    }
}
