/*
 * A subscribed option's code, name, optional picture and activation URL, plus its subscription and
 * activation states from the nested enums.
 */
package app.tvi.model

data class TviSubscribedOption(
    val code: String,
    val name: String,
    val smallPicUrl: String?,
    val status: SubscriptionStatus,
    val activationUrl: String?,
    val activationStatus: ActivationStatus
) {
    enum class ActivationStatus {
        TO_BE_ACTIVATED, ACTIVATED, NA
    }

    enum class SubscriptionStatus {
        SUBSCRIPTION_IN_PROGRESS, TERMINATION_IN_PROGRESS, OTHER
    }
}
