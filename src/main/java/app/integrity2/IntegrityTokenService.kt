/*
 * Prepares a Play Integrity standard token provider in the background as soon as the service is
 * constructed. The init block launches a coroutine on the given dispatcher that calls
 * requestToken. That call returns at once when the config has no cloud project number or a
 * provider already exists. Otherwise it takes the mutex, checks again and asks
 * IntegrityTokenFetcher for a provider, subject to a time gate.
 */
package app.integrity2

import app.attest.IntegrityCallback
import app.client.ClientConfig
import app.client.ServiceLocator
import app.config2.KeyValueStore
import app.integrity.IntegrityTokenFetcher
import app.evnorex.EvnoRexApiClient
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityTokenProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class IntegrityTokenService(
    private val settings: ClientConfig,
    private val config: AttestServiceConfig,
    private val callback: IntegrityCallback,
    private val coroutineDispatcher: CoroutineContext = Dispatchers.Default,
    private val keyValueStore: KeyValueStore = ServiceLocator.getService(settings.context)) {

    private val requestFactory by lazy { createRequestFactory() }
    private var tokenProvider: StandardIntegrityTokenProvider? = null
    /**
     * Starts at 0, so the first refresh always passes the time gate: the current time is far more
     * than 50 seconds past the epoch.
     */
    private var lastRequestTime = 0L
    private val mutex = Mutex()

    init {
        CoroutineScope(coroutineDispatcher).launch {
            requestToken()
        }
    }

    private suspend fun requestToken() {
        val cloudProjectNumber = config.getCloudProjectNumber() ?: return
        if(tokenProvider != null)
            return
        else {
            // The second null check inside the lock stops a caller that waited on the mutex from
            // fetching again after another caller has already stored a provider.
            mutex.withLock {
                if (tokenProvider == null)
                    refreshTokenProvider(cloudProjectNumber)
            }
        }
    }

    private fun createRequestFactory(): EvnoRexApiClient {
        return EvnoRexApiClient(settings, config, callback)
    }

    private suspend fun refreshTokenProvider(cloudProjectNumber: Long) {
        // fetch a new provider at most once every 50 seconds
        if (System.currentTimeMillis() - lastRequestTime > 50_000) {
            tokenProvider = IntegrityTokenFetcher.fetchToken(settings.context, cloudProjectNumber)
            lastRequestTime = System.currentTimeMillis()
        }
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(IntegrityTokenService::class.java)
    }
}
