package core.sfr

/**
 * Configuration of [DalreraCoreSfr] to enable some features.
 */
data class CoreSfrConfig(
    private val enableSplashFetching: Boolean = false,
    private val enableCrossRefFetching: Boolean = false,
    private val enableMoreInfoFetching: Boolean = false
) {

    /**
     * @return true if the core module can fetch Splash. Otherwise false.
     */
    val isSplashFetchingEnabled: Boolean
        get() = enableSplashFetching

    /**
     * @return true if the core module can fetch Cross References. Otherwise false.
     */
    val isCrossRefFetchingEnabled: Boolean
        get() = enableCrossRefFetching

    /**
     * @return true if the core module can fetch MoreInfo. Otherwise false.
     */
    val isMoreInfoFetchingEnabled: Boolean
        get() = enableMoreInfoFetching
}
