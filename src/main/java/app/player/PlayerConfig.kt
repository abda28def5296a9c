/*
 * Holds three player settings, a CMCD switch and two live offsets in milliseconds, in atomic
 * fields so any thread can read them. configure subscribes to the configuration repository's
 * LiveData, so later changes overwrite the fields on the main thread. Until configure runs, the
 * getters return the field defaults. After that, a missing value falls back to the default and an
 * unparseable one keeps the last stored value. Observers are tied to the process lifecycle and are
 * never removed.
 */
package app.player

import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import app.config2.ConfigurationRepository
import org.slf4j.LoggerFactory
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

internal class PlayerConfig {

    companion object {
        private val log = LoggerFactory.getLogger(PlayerConfig::class.java)
    }

    /**
     * Each default is repeated in its observe method as the repository default and the null
     * fallback; changing one means changing all three places.
     */
    private val cmcdEnabled = AtomicBoolean(false)
    private val liveTargetOffsetMs = AtomicLong(18000L) // 18 seconds
    private val liveStartOffsetMs = AtomicLong(10000L) // 10 seconds

    fun getLiveStartOffsetMs(): Long {
        return liveStartOffsetMs.get()
    }

    fun getLiveTargetOffsetMs(): Long {
        return liveTargetOffsetMs.get()
    }

    private fun observeCmcdEnabled(config : ConfigurationRepository) {
        // toBoolean gives true only for "true" in any letter case, so "yes" or "1" turn CMCD off
        // instead of reaching the catch.
        config.getSettingLiveData("dalrera-player-enable-cmcd", false.toString()).observe(
            ProcessLifecycleOwner.get(),
            Observer {
                try {
                    cmcdEnabled.set(
                        it?.toBoolean() ?: false
                    )
                }
                catch (exception: Exception) {
                    // Keep the current value if the configured one cannot be parsed
                }
            }
        )
    }

    private fun observeLiveStartOffset(config : ConfigurationRepository) {
        // "15000" stores 15000. "15s" throws NumberFormatException, which is caught, so the
        // previous value stays. Negative numbers are stored unchecked.
        config.getSettingLiveData("dalrera-player-live-start-offset-from-edge-ms", 10000L.toString()).observe(
            ProcessLifecycleOwner.get(),
            Observer {
                try {
                    liveStartOffsetMs.set(
                        it?.toLong() ?: 10000L
                    )
                }
                catch (exception: Exception) {
                    // Keep the current value if the configured one cannot be parsed
                }
            }
        )
    }

    private fun observeLiveTargetOffset(config : ConfigurationRepository) {
        // Same parsing rules as the start offset: null gives 18000 and unparseable text keeps the
        // current value.
        config.getSettingLiveData("dalrera-player-live-target-offset-ms", 18000L.toString()).observe(
            ProcessLifecycleOwner.get(),
            Observer {
                try {
                    liveTargetOffsetMs.set(
                        it?.toLong() ?: 18000L
                    )
                }
                catch (exception: Exception) {
                    // Keep the current value if the configured one cannot be parsed
                }
            }
        )
    }

    /**
     * LiveData.observe must be called on the main thread. Each call adds another observer per
     * setting; extra observers write the same values.
     */
    fun configure(configurationRepository: ConfigurationRepository) {
        observeCmcdEnabled(configurationRepository)
        observeLiveTargetOffset(configurationRepository)
        observeLiveStartOffset(configurationRepository)
    }


    fun isCmcdEnabled(): Boolean {
        return cmcdEnabled.get()
    }



}
