package app.api

import listener.ApplicationListener

/**
 * Reports the application's install and build facts and tells listeners about version changes.
 */
interface StatsReporter {
    fun reportApplicationInfo()

    fun addListener(listener: ApplicationListener)
}
