/*
 * Bundles a name with boolean flags, each with a default, into a data class where only the name is
 * a var; DEFAULT gives one shared instance with every flag at its default.
 */
package app.playback.config

/**
 * Equality and copy() both include the name, so two instances with the same flags but different
 * names are not equal.
 */
data class AntiFastForwardConfiguration(
    /**
     * Mandatory unique descriptive name of this configuration.
     */
    var name: String,
    val isAntiFastForwardEnabled: Boolean = true,
    val isAntiFastForwardEnabledInDebugMode: Boolean = false,
    val isAntiFastForwardEnabledOnInitialSeek: Boolean = false,
    val disableAntiFastForwardOnAdBreaksBeforePlayerFirstPosition: Boolean = false,
    val disableAntiFastForwardOnAlreadyPlayedAdBreaks: Boolean = true,
    val disableAntiFastForwardOnAdBreaksAtEdgesOfManifest: Boolean = true,
    val resumePlaybackAtTheDesiredPositionAfterPlayedAdBreak: Boolean = true,
    val movePlayheadBackToTheStartOfLastAdBreak: Boolean = true,
    val preferBinaryOverXML: Boolean = true,
    val removeSingleAdBreakPeriods: Boolean = true,
    val removePlayedAdBreaksFromTheList: Boolean = true,
    val disableAntiFastForwardWhenLastAdBreaksAreAlreadyPlayed: Boolean = false,
    val showOnlyFutureAdBreaks: Boolean = true,
) {
    companion object {
        /**
         * Lets Java code call getDEFAULT() as a static method on the class instead of going
         * through Companion.
         */
        @get:JvmStatic
        val DEFAULT: AntiFastForwardConfiguration = AntiFastForwardConfiguration("anti_fast_forward_conf_default")
    }
}
