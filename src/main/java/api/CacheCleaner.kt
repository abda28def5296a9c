package api

/**
 * Clears the cached splash pictures.
 */
interface CacheCleaner {
    fun clearSplashCache()
}
