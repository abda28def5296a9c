/*
 * Models the possible outcomes of reviewing the selected VinciLine as a closed set of five cases,
 * each carrying only the data its case needs. The hierarchy is encoded with kotlinx.serialization,
 * and each subclass is identified by its SerialName. Callers can branch on the concrete case or
 * use the two predicates at the end to sort a result into a blocking or a notification group.
 */
package com.welvelia.android.gen8.core.model

import androidx.annotation.Keep
import com.dalrera.android.tv.authent.model.VinciLine
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keep stops code shrinking from removing or renaming these classes. The SerialName values act as
 * polymorphic type discriminators, so changing one stops results encoded under the old name from
 * decoding.
 */
@Keep
@Serializable
sealed class SelectedLineReviewResult {

    /**
     * SelectedLine has become suspended or terminated or is deleted
     */
    @Serializable
    @SerialName("BecomeSuspended")
    class BecomeSuspended(
        val updatedLine : VinciLine,
        @SerialName("existsOtherLines")
        val existOtherLines : Boolean
    ) : SelectedLineReviewResult() {
        /**
         * Value equality over both properties, as a data class would give, so two separately
         * decoded results with the same line and flag compare equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BecomeSuspended) return false

            if (updatedLine != other.updatedLine) return false
            if (existOtherLines != other.existOtherLines) return false

            return true
        }

        /**
         * Combines the two hashes with the multiplier 31, consistent with equals; for example, on
         * the JVM a true flag adds 1231 to 31 times the line's hash.
         */
        override fun hashCode(): Int {
            var result = updatedLine.hashCode()
            result = 31 * result + existOtherLines.hashCode()
            return result
        }

        override fun toString(): String {
            return "BecomeSuspendedOrTerminated(updatedLine=$updatedLine, existOtherLines=$existOtherLines)"
        }
    }

    /**
     * SelectedLine is still Active but there is at least one better line.
     */
    @Serializable
    @SerialName("FoundAtLeastOneBetterLine")
    data object FoundAtLeastOneBetterLine : SelectedLineReviewResult()

    /**
     * After checking all lines, no authorized line has been found
     */
    @Serializable
    @SerialName("NoAuthorizedLine")
    class NoAuthorizedLine(
        val previousLineRemoved : Boolean
    ) : SelectedLineReviewResult() {

        /**
         * Equality rests only on the flag, so any two instances with the same previousLineRemoved
         * value are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NoAuthorizedLine) return false

            if (previousLineRemoved != other.previousLineRemoved) return false

            return true
        }

        override fun hashCode(): Int {
            return previousLineRemoved.hashCode()
        }

        override fun toString(): String {
            return "NoAuthorizedLine(previousLineRemoved=$previousLineRemoved)"
        }
    }

    /**
     * After checking all lines, there is more than one active lines. We should prompt the user to select one
     * to be used
     */
    @Serializable
    @SerialName("PromptSelectLine")
    class PromptSelectLine(
        val previousLineRemoved : Boolean
    ) : SelectedLineReviewResult() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PromptSelectLine) return false

            if (previousLineRemoved != other.previousLineRemoved) return false

            return true
        }

        override fun hashCode(): Int {
            return previousLineRemoved.hashCode()
        }

        override fun toString(): String {
            return "PromptSelectLine(previousLineRemoved=$previousLineRemoved)"
        }
    }

    /**
     * After checking all lines, there is only one line, we should try to automatically select it
     */
    @Serializable
    @SerialName("SelectBestLine")
    class SelectBestLine(
        val previousLineRemoved : Boolean,
        val bestLine : VinciLine
    ) : SelectedLineReviewResult() {

        /**
         * Both the flag and the chosen line must match, and hashCode below folds them in the same
         * order.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SelectBestLine) return false

            if (previousLineRemoved != other.previousLineRemoved) return false
            if (bestLine != other.bestLine) return false

            return true
        }

        override fun hashCode(): Int {
            var result = previousLineRemoved.hashCode()
            result = 31 * result + bestLine.hashCode()
            return result
        }

        override fun toString(): String {
            return "SelectBestLine(previousLineRemoved=$previousLineRemoved, bestLine=$bestLine)"
        }
    }

    /**
     * Together with isNotificationResult this covers each of the five subclasses exactly once, so
     * a new subclass must be added to one of them or both will return false.
     */
    fun isBlockingResult() : Boolean{
        return ( this is NoAuthorizedLine || this is PromptSelectLine || this is SelectBestLine )
    }

    fun isNotificationResult() : Boolean{
        return ( this is BecomeSuspended || this is FoundAtLeastOneBetterLine )
    }
}
