package record

/**
 * The state of the recording quota display
 */
sealed class QuotaState {
    /**
     * Loading the state
     */
    data object Loading : QuotaState()

    /**
     * [message] represents the record quota information.
     * [percent] represents the used fraction of the quota
     */
    data class Quota(val message: String, val percent: Float) : QuotaState()

    /**
     * The error with [message].
     */
    data class Error(val message: String) : QuotaState()
}
