/*
 * Pairs an injected XmsInjectorConfig with the default FirebaseRemoteConfig instance, which is
 * fetched only when first needed.
 */
package app.analytics3

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.slf4j.LoggerFactory
import push.platform.XmsInjectorConfig

class RemoteConfigHolder(
    private val xmsInjectorConfig: XmsInjectorConfig
) {

    /**
     * Resolved once, on the first read, through the companion factory.
     */
    private val remoteConfig: FirebaseRemoteConfig by lazy { createRemoteConfig() }

    companion object {
        private val logger = LoggerFactory.getLogger(RemoteConfigHolder::class.java)

        private fun createRemoteConfig() = FirebaseRemoteConfig.getInstance()
    }
}
