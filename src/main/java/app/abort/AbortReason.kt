package app.abort

/**
 * Définit la raison d'annulation
 */
sealed class AbortReason {
    /**
     * Raison d'annulation avec une chaine de caractère
     */
    class ReasonWithDetail(val reason: String, val Detail: String? = null) : AbortReason() {
        /**
         * Delegates to the default Any representation, so neither the reason nor its detail
         * appears in the output.
         */
        override fun toString(): String = super.toString()
    }
    /**
     * Raison d'annulation avec un code de type [ReasonCode]
     */
    class ReasonWithCode(val reasonCode: ReasonCode) : AbortReason() {
        override fun toString(): String = super.toString()
    }
}
