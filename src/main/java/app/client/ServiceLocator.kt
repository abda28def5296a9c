/*
 * Builds one KeyValueStore on the first request and returns that same instance to every later
 * caller.
 */
package app.client

import android.content.Context
import app.config2.KeyValueStore
import app.crypto2.HelpChannelScreen
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object ServiceLocator {

    private val logger: Logger = LoggerFactory.getLogger(this::class.java)

    private val services = mutableListOf<KeyValueStore>()

    @Synchronized
    fun getService(context: Context): KeyValueStore {
        // Only the first call's context is used; @Synchronized stops concurrent first calls from
        // adding a second store.
        if (services.isEmpty()) {
            services.add(HelpChannelScreen(context))
        }

        return services[0]
    }
}
