package app.playback2

import analytics.log.AnalyticsLog

abstract class YouboraConfig(
    private val accountCode: String,
    private val enableAd: Boolean
) {
    /** Get account code for Youbora service */
    fun getAccountCode() = accountCode

    /** Get whether ad tracking is enabled */
    fun getEnableAd() = enableAd

    /** Get adapter version string */
    abstract fun getAdapterVersion(): String

    /** Get player version string */
    abstract fun getPlayerVersion(): String
    private var debug = false



    /**
     * Enable or disable debug mode.
     */
    fun setDebug(debug: Boolean) {
        // Debug selects VERBOSE logging, otherwise SILENT. The flag is stored after the level is
        // applied.
        AnalyticsLog.setLevel( if ( debug ) AnalyticsLog.Level.VERBOSE else AnalyticsLog.Level.SILENT )
        this.debug = debug
    }
}
