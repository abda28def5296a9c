/*
 * Keeps the app's remote feature switches, three URLs, an ad-break timeout and a list of ignored
 * error codes, and serves them through getters backed by atomics or synchronized blocks. Calling
 * observeConfiguration registers one LiveData observer per setting key on the process lifecycle
 * owner. Each observer casts the raw value to String? and hands it to a companion helper, which
 * converts it, falls back to a default on null and writes the matching field. Until an observer
 * fires, the field initializers decide what every getter returns. Subclasses supply the default
 * URLs, and setPlaybackAllowed lets callers override restart availability alongside the remote
 * flags.
 */
package app.settings3

import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import app.config2.ConfigurationRepository
import app.config4.ConfigHolder
import kotlin.jvm.internal.FunctionAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.json.JSONArray
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

abstract class RemoteConfig {
    /**
     * The helpers sit in the companion object and receive the instance as a parameter; being
     * nested in the class, they can still write its private fields. Each wraps its work in
     * try/catch, so a value that fails to convert leaves the previous field value in place instead
     * of throwing out of the observer callback.
     */
    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(RemoteConfig::class.java)

        /**
         * Converts the setting to milliseconds. "2500" stores 2500 and null stores defaultValueMs.
         * For "abc", toLong throws NumberFormatException, which is caught, so the field keeps what
         * it held, for example the initial 5000.
         */
        private fun parseAdBreakLatency(
            remoteConfig: RemoteConfig,
            defaultValueMs: Long,
            value: String?
        ) {
            try {
                remoteConfig.adBreakLatencyTimeOutMs.set(value?.toLong() ?: defaultValueMs)
            } catch (e: Exception) {
                // Malformed values are ignored
            }
        }

        /**
         * In each Boolean helper, toBoolean gives true only for "true" in any letter case. A
         * non-null value such as "yes" or "1" therefore stores false, not the default; the default
         * applies only when the value is null.
         */
        private fun applyCastRestriction(
            remoteConfig: RemoteConfig,
            defaultValue: Boolean,
            value: String?
        ) {
            try {
                remoteConfig.castRestrictionEnabled.set(value?.toBoolean() ?: defaultValue)
            } catch (e: Exception) {
                // Malformed values are ignored
            }
        }

        /**
         * A null value restores defaultCgvUrl, which observeCgvUrl reads once when it registers;
         * any non-null string is stored as given.
         */
        private fun applyCgvUrl(
            remoteConfig: RemoteConfig,
            defaultCgvUrl: String,
            value: String?
        ) {
            try {
                synchronized(remoteConfig.cgvUrl) {
                    remoteConfig.cgvUrl = value ?: defaultCgvUrl
                }
            } catch (e: Exception) {
                // Malformed values are ignored
            }
        }

        private fun applyForceHdStreams(
            remoteConfig: RemoteConfig,
            defaultValue: Boolean,
            value: String?
        ) {
            try {
                remoteConfig.forceHdStreams.set(value?.toBoolean() ?: defaultValue)
            } catch (e: Exception) {
                // Malformed values are ignored
            }
        }

        private fun applyLiveRestart(
            remoteConfig: RemoteConfig,
            defaultValue: Boolean,
            value: String?
        ) {
            try {
                remoteConfig.liveRestartEnabled.set(value?.toBoolean() ?: defaultValue)
            } catch (e: Exception) {
                // Malformed values are ignored
            }
        }

        private fun applyRentPurchase(
            remoteConfig: RemoteConfig,
            defaultValue: Boolean,
            value: String?
        ) {
            try {
                remoteConfig.rentPurchaseEnabled.set(value?.toBoolean() ?: defaultValue)
            } catch (e: Exception) {
                // Malformed values are ignored
            }
        }

        private fun applyRestart(
            remoteConfig: RemoteConfig,
            defaultValue: Boolean,
            value: String?
        ) {
            try {
                remoteConfig.restartEnabled.set(value?.toBoolean() ?: defaultValue)
            } catch (e: Exception) {
                // Malformed values are ignored
            }
        }

        private fun applySecurityUrl(
            remoteConfig: RemoteConfig,
            defaultSecurityUrl: String,
            value: String?
        ) {
            try {
                synchronized(remoteConfig.securityUrl) {
                    remoteConfig.securityUrl = value ?: defaultSecurityUrl
                }
            } catch (e: Exception) {
                // Malformed values are ignored
            }
        }

        private fun applySubscribeUrl(
            remoteConfig: RemoteConfig,
            defaultSubscribeUrl: String,
            value: String?
        ) {
            try {
                synchronized(remoteConfig.subscribeUrl) {
                    remoteConfig.subscribeUrl = value ?: defaultSubscribeUrl
                }
            } catch (e: Exception) {
                // Malformed values are ignored
            }
        }

        private fun applyTimeshifting(
            remoteConfig: RemoteConfig,
            defaultValue: Boolean,
            value: String?
        ) {
            try {
                remoteConfig.timeshiftingEnabled.set(value?.toBoolean() ?: defaultValue)
            } catch (e: Exception) {
                // Malformed values are ignored
            }
        }

        private fun applyTviAutoFillOtpSms(
            remoteConfig: RemoteConfig,
            defaultValue: Boolean,
            value: String?
        ) {
            try {
                remoteConfig.tviAutoFillOtpSmsEnabled.set(value?.toBoolean() ?: defaultValue)
            } catch (e: Exception) {
                // Malformed values are ignored
            }
        }

        /**
         * Unlike the URL helpers, this one takes no caller-given default: a null value stores an
         * empty string.
         */
        private fun applyTviAutoFillOtpSmsSender(
            remoteConfig: RemoteConfig,
            value: String?
        ) {
            try {
                synchronized(remoteConfig.tviAutoFillOtpSmsSender) {
                    remoteConfig.tviAutoFillOtpSmsSender = value ?: ""
                }
            } catch (e: Exception) {
                // Malformed values are ignored
            }
        }

        private fun applyTviAutoFillOtpSmsStart(
            remoteConfig: RemoteConfig,
            value: String?
        ) {
            try {
                synchronized(remoteConfig.tviAutoFillOtpSmsStart) {
                    remoteConfig.tviAutoFillOtpSmsStart = value ?: ""
                }
            } catch (e: Exception) {
                // Malformed values are ignored
            }
        }

        private fun applyTviAutoFillOtpSmsEnd(
            remoteConfig: RemoteConfig,
            value: String?
        ) {
            try {
                synchronized(remoteConfig.tviAutoFillOtpSmsEnd) {
                    remoteConfig.tviAutoFillOtpSmsEnd = value ?: ""
                }
            } catch (e: Exception) {
                // Malformed values are ignored
            }
        }

        private fun applyTvi(
            remoteConfig: RemoteConfig,
            defaultValue: Boolean,
            value: String?
        ) {
            try {
                remoteConfig.tviEnabled.set(value?.toBoolean() ?: defaultValue)
            } catch (e: Exception) {
                // Malformed values are ignored
            }
        }

        private fun applyVerifyAccess(
            remoteConfig: RemoteConfig,
            defaultValue: Boolean,
            value: String?
        ) {
            try {
                remoteConfig.verifyAccessEnabled.set(value?.toBoolean() ?: defaultValue)
            } catch (e: Exception) {
                // Malformed values are ignored
            }
        }

        private fun applyYoubora(
            remoteConfig: RemoteConfig,
            defaultValue: Boolean,
            value: String?
        ) {
            try {
                remoteConfig.youboraEnabled.set(value?.toBoolean() ?: defaultValue)
            } catch (e: Exception) {
                // Malformed values are ignored
            }
        }

        /**
         * Parses a JSON array of codes; for example, ["E1","E2"] yields a list of two entries. A
         * null value leaves the temporary list empty and so clears the stored list.
         */
        private fun applyIgnoredErrors(
            remoteConfig: RemoteConfig,
            value: String?
        ) {
            try {
                val tempList = mutableListOf<String>()
                if (value != null) {
                    val jArray = JSONArray(value)
                    for (index in 0 until jArray.length()) {
                        tempList.add(jArray.getString(index))
                    }
                }
                // The new list is fully built before this lock is taken, so isIgnoredError, which
                // locks the same list, sees either the old contents or the new ones. A JSONArray
                // parse failure happens earlier, before the lock, and leaves the old list
                // untouched. Contents are replaced in place because the field is a val shared with
                // readers.
                synchronized(remoteConfig.ignoredErrors) {
                    remoteConfig.ignoredErrors.clear()
                    remoteConfig.ignoredErrors.addAll(tempList)
                }
            } catch (e: Exception) {
                // Malformed values are ignored
            }
        }
    }

    /**
     * Current state of timeshifting
     */
    private val timeshiftingEnabled = AtomicBoolean(false)

    /**
     * Current state of Live Restart
     */
    private val liveRestartEnabled = AtomicBoolean(true)

    /**
     * Current state of Restart
     */
    private val restartEnabled = AtomicBoolean(true)

    /**
     * Current state of Verify Access
     */
    private val verifyAccessEnabled = AtomicBoolean(true)

    /**
     * Global flag to indicate if Live Restart & Restart are allowed
     */
    private val playbackAllowed = AtomicBoolean(true)


    /**
     * Written from the result of hasStatsConsentAsync in observeConfiguration's background
     * coroutine; isYouboraActive reads false until that result arrives as true.
     */
    private val configLoaded = AtomicBoolean(false)

    /**
     * Current state of Youbora
     */
    private val youboraEnabled = AtomicBoolean(true)

    /**
     * Error codes configured as ignored for Youbora
     */
    private val ignoredErrors = mutableListOf<String>()

    /**
     * Current state of Rent&Purchase
     */
    private val rentPurchaseEnabled = AtomicBoolean(true)

    /**
     * Current state of TVI
     */
    private val tviEnabled = AtomicBoolean(false)

    /**
     * Current state of TVI OTP SMS auto-fill
     */
    private val tviAutoFillOtpSmsEnabled = AtomicBoolean(false)
    /**
     * The three SMS auto-fill strings start empty and are replaced by their settings, with null
     * mapped back to empty.
     */
    private var tviAutoFillOtpSmsSender = ""
    private var tviAutoFillOtpSmsStart = ""
    private var tviAutoFillOtpSmsEnd = ""

    /**
     * Current state of Cast
     */
    private val castRestrictionEnabled = AtomicBoolean(false)


    private val forceHdStreams = AtomicBoolean(true)

    /**
     * Subscribe URL
     */
    private var subscribeUrl = ""
    /**
     * CGV URL
     */
    private var cgvUrl = ""
    /**
     * Security URL
     */
    private var securityUrl = ""

    /**
     * Starts at 5000 ms, the same figure that observeAdBreakLatency passes to the repository and
     * uses as its null fallback.
     */
    private var adBreakLatencyTimeOutMs = AtomicLong(5000L)

    /**
     * Needs timeshifting, live restart, restart and playbackAllowed all true, because
     * isLiveRestartAllowed folds in isRestartAllowed. With the initial values, timeshifting is
     * false, so this returns false until enableTimeshifting is delivered as "true".
     */
    fun isFullyEnabled(): Boolean {
        return timeshiftingEnabled.get() && liveRestartEnabled.get() && isLiveRestartAllowed()
    }

    fun isTviEnabled(): Boolean {
        return tviEnabled.get()
    }

    fun isTviAutoFillOtpSmsEnabled(): Boolean {
        return tviAutoFillOtpSmsEnabled.get()
    }

    fun getTviAutoFillOtpSmsSender(): String {
        synchronized(tviAutoFillOtpSmsSender) {
            return tviAutoFillOtpSmsSender
        }
    }

    fun getTviAutoFillOtpSmsStart(): String {
        synchronized(tviAutoFillOtpSmsStart) {
            return tviAutoFillOtpSmsStart
        }
    }

    fun getTviAutoFillOtpSmsEnd(): String {
        synchronized(tviAutoFillOtpSmsEnd) {
            return tviAutoFillOtpSmsEnd
        }
    }

    fun isCastRestrictionEnabled(): Boolean {
        return castRestrictionEnabled.get()
    }

    fun isPlaybackAllowed(): Boolean {
        return playbackAllowed.get()
    }

    fun isRentPurchaseEnabled(): Boolean {
        return rentPurchaseEnabled.get()
    }

    /**
     * In this class, playbackAllowed changes only through setPlaybackAllowed. A caller passing
     * false therefore turns off restart, live restart and isFullyEnabled at once, whatever the
     * remote flags say.
     */
    fun isRestartAllowed(): Boolean {
        return restartEnabled.get() && playbackAllowed.get()
    }

    fun isForceHdStreams(): Boolean {
        return forceHdStreams.get()
    }

    /**
     * Chains onto isRestartAllowed, so live restart is never allowed while restart is not.
     */
    fun isLiveRestartAllowed(): Boolean {
        return liveRestartEnabled.get() && isRestartAllowed()
    }

    fun getAdBreakLatencyTimeOutMs(): Long {
        return adBreakLatencyTimeOutMs.get()
    }

    fun getCgvUrl(): String {
        synchronized(cgvUrl) {
            return cgvUrl
        }
    }

    /**
     * Uses an exact, case-sensitive match against the last parsed list. The list is empty until
     * youboraIgnoredError delivers a non-null array.
     */
    fun isIgnoredError(errorCode: String): Boolean {
        synchronized(ignoredErrors) {
            return ignoredErrors.contains(errorCode)
        }
    }

    fun isVerifyAccessEnabled(): Boolean {
        return verifyAccessEnabled.get()
    }

    fun getSecurityUrl(): String {
        synchronized(securityUrl) {
            return securityUrl
        }
    }

    /**
     * Both conditions start false, so Youbora stays inactive until enableYoubora arrives as "true"
     * and the background check has set configLoaded to true.
     */
    fun isYouboraActive(): Boolean {
        return youboraEnabled.get() && configLoaded.get()
    }

    /**
     * Must run on the main thread, because LiveData.observe requires it. The consent check runs on
     * the IO dispatcher and finishes independently of the observers registered below. The
     * observers are bound to ProcessLifecycleOwner and receive values while the process is
     * started; this class never removes them. Each call registers a fresh set.
     */
    fun observeConfiguration(configurationRepository: ConfigurationRepository) {
        CoroutineScope(Dispatchers.IO).launch {
            val config = ConfigHolder.INSTANCE.config

            configLoaded.set(config.hasStatsConsentAsync())
        }

        observeTimeshifting(configurationRepository)
        observeLiveRestart(configurationRepository)
        observeRestart(configurationRepository)
        observeVerifyAccess(configurationRepository)
        observeYoubora(configurationRepository)
        observeRentPurchase(configurationRepository)
        observeTvi(configurationRepository)
        observeTviAutoFillOtpSms(configurationRepository)
        observeCastRestriction(configurationRepository)
        observeSubscribeUrl(configurationRepository)
        observeCgvUrl(configurationRepository)
        observeSecurityUrl(configurationRepository)
        observeForceHdStreams(configurationRepository)
        observeAdBreakLatency(configurationRepository)
    }


    /**
     * Observes the timeshifting configuration changes
     * @param configurationRepository an instance of the configuration repository
     */
    private fun observeTimeshifting(configurationRepository: ConfigurationRepository) {
        // The same default, false, goes to the repository and to applyTimeshifting, which uses it
        // when a delivered value is null.
        configurationRepository.getSettingLiveData("enableTimeshifting", false.toString())
            .observe(ProcessLifecycleOwner.get(), ConfigObserver {
                applyTimeshifting(this, false, it as String?)
            })
    }

    /**
     * Observes the Live Restart configuration changes
     * @param configurationRepository an instance of the configuration repository
     */
    private fun observeLiveRestart(configurationRepository: ConfigurationRepository) {
        configurationRepository.getSettingLiveData("enableLiveRestart", true.toString())
            .observe(ProcessLifecycleOwner.get(), ConfigObserver {
                applyLiveRestart(this, true, it as String?)
            })
    }

    /**
     * Observes the Restart configuration changes
     * @param configurationRepository an instance of the configuration repository
     */
    private fun observeRestart(configurationRepository: ConfigurationRepository) {
        configurationRepository.getSettingLiveData("enableRestart", true.toString())
            .observe(ProcessLifecycleOwner.get(), ConfigObserver {
                applyRestart(this, true, it as String?)
            })
    }

    /**
     * Observes the VerifyAccess configuration changes
     * @param configurationRepository an instance of the configuration repository
     */
    private fun observeVerifyAccess(configurationRepository: ConfigurationRepository) {
        configurationRepository.getSettingLiveData("enableVerifyAccess", true.toString())
            .observe(ProcessLifecycleOwner.get(), ConfigObserver {
                applyVerifyAccess(this, true, it as String?)
            })
    }

    /**
     * Observes the Youbora configuration changes
     * @param configurationRepository an instance of the configuration repository
     */
    protected open fun observeYoubora(configurationRepository: ConfigurationRepository) {
        // Protected and open, so subclasses can replace these registrations. An override that
        // skips super leaves youboraEnabled false and the ignored list empty.
        configurationRepository.getSettingLiveData("enableYoubora", false.toString())
            .observe(ProcessLifecycleOwner.get(), ConfigObserver {
                applyYoubora(this, false, it as String?)
            })

        // Passes null as the default, so applyIgnoredErrors can receive null, which clears the
        // list.
        configurationRepository.getSettingLiveData("youboraIgnoredError", null)
            .observe(ProcessLifecycleOwner.get(), ConfigObserver {
                applyIgnoredErrors(this, it as String?)
        })
    }

    /**
     * Observes the Rent&Purchase configuration changes
     * @param configurationRepository an instance of the configuration repository
     */
    private fun observeRentPurchase(configurationRepository: ConfigurationRepository) {
        configurationRepository.getSettingLiveData("enableRentPurchase", true.toString())
            .observe(ProcessLifecycleOwner.get(), ConfigObserver {
                applyRentPurchase(this, true, it as String?)
            })
    }

    /**
     * Observes the TVI configuration changes
     * @param configurationRepository an instance of the configuration repository
     */
    private fun observeTvi(configurationRepository: ConfigurationRepository) {
        configurationRepository.getSettingLiveData("enableTvi", false.toString())
            .observe(ProcessLifecycleOwner.get(), ConfigObserver {
                applyTvi(this, false, it as String?)
            })
    }

    /**
     * Observes the TVI OTP SMS auto-fill configuration changes
     * @param configurationRepository an instance of the configuration repository
     */
    private fun observeTviAutoFillOtpSms(configurationRepository: ConfigurationRepository) {
        // Registers four observers. The flag's fallback here is true while the field starts false,
        // so isTviAutoFillOtpSmsEnabled reads false until the first value is delivered.
        configurationRepository.getSettingLiveData("enableTviAutoFillOtpSms", true.toString())
            .observe(ProcessLifecycleOwner.get(), ConfigObserver {
                applyTviAutoFillOtpSms(this, true, it as String?)
            })
        configurationRepository.getSettingLiveData("tviAutoFillOtpSmsSender", "")
            .observe(ProcessLifecycleOwner.get(), ConfigObserver {
                applyTviAutoFillOtpSmsSender(this, it as String?)
        })
        configurationRepository.getSettingLiveData("tviAutoFillOtpSmsStart", "")
            .observe(ProcessLifecycleOwner.get(), ConfigObserver {
                applyTviAutoFillOtpSmsStart(this, it as String?)
            })
        configurationRepository.getSettingLiveData("tviAutoFillOtpSmsEnd", "")
            .observe(ProcessLifecycleOwner.get(), ConfigObserver {
                applyTviAutoFillOtpSmsEnd(this, it as String?)
            })
    }

    /**
     * Observes the Cast configuration changes
     * @param configurationRepository an instance of the configuration repository
     */
    private fun observeCastRestriction(configurationRepository: ConfigurationRepository) {
        configurationRepository.getSettingLiveData("enableCastRestriction", false.toString())
            .observe(ProcessLifecycleOwner.get(), ConfigObserver {
                applyCastRestriction(this, false, it as String?)
            })
    }

    /**
     * Returns the default subscription url
     */
    abstract fun getDefaultSubscribeUrl(): String

    /**
     * Observes the Subscribe URL configuration changes
     * @param configurationRepository an instance of the configuration repository
     */
    private fun observeSubscribeUrl(configurationRepository: ConfigurationRepository) {
        // The default is read once here and captured by the lambda, so each later null update
        // falls back to this same string.
        val defaultSubscribeUrl = getDefaultSubscribeUrl()
        configurationRepository.getSettingLiveData("subscribeUrl", defaultSubscribeUrl)
            .observe(ProcessLifecycleOwner.get(), ConfigObserver {
                applySubscribeUrl(this, defaultSubscribeUrl, it as String?)
            })
    }

    /**
     * Returns the default CGV url
     */
    abstract fun getDefaultCgvUrl(): String

    /**
     * Observes the CGV url configuration changes
     * @param configurationRepository an instance of the configuration repository
     */
    private fun observeCgvUrl(configurationRepository: ConfigurationRepository) {
        // As with the subscribe URL, the default is fixed at registration time and reused for
        // every null update.
        val defaultCgvUrl = getDefaultCgvUrl()
        configurationRepository.getSettingLiveData(("cgvUrl"), defaultCgvUrl)
            .observe(ProcessLifecycleOwner.get(), ConfigObserver{
                applyCgvUrl(this, defaultCgvUrl, it as String?)
            })
    }

    /**
     * Returns the default security url
     */
    abstract fun getDefaultSecurityUrl(): String

    /**
     * Observes the Security url configuration changes
     * @param configurationRepository an instance of the configuration repository
     */
    private fun observeSecurityUrl(configurationRepository: ConfigurationRepository) {
        // The default is captured once here, and applySecurityUrl falls back to it whenever the
        // delivered value is null.
        val defaultSecurityUrl = getDefaultSecurityUrl()
        configurationRepository.getSettingLiveData(("securityUrl"), defaultSecurityUrl)
            .observe(ProcessLifecycleOwner.get(), ConfigObserver{
                applySecurityUrl(this, defaultSecurityUrl, it as String?)
            })
    }

    /**
     * Observes the ForceHdStreams configuration changes
     * @param configurationRepository an instance of the configuration repository
     */
    private fun observeForceHdStreams(configurationRepository: ConfigurationRepository) {
        configurationRepository.getSettingLiveData("forceHdStreams", true.toString())
            .observe(ProcessLifecycleOwner.get(), ConfigObserver {
                applyForceHdStreams(this, true, it as String?)
            })
    }

    /**
     * Observes the Ad Break Latency Time Out configuration changes
     * @param configurationRepository an instance of the configuration repository
     */
    private fun observeAdBreakLatency(configurationRepository: ConfigurationRepository) {
        // 5000 is used both as the repository default, in its string form "5000", and as the
        // numeric fallback when parsing a null value.
        configurationRepository.getSettingLiveData("adBreakLatencyTimeOutMs", 5000L.toString())
            .observe(ProcessLifecycleOwner.get(), ConfigObserver {
                parseAdBreakLatency(this, 5000L, it as String?)
            })
    }

    /**
     * This is the only writer of playbackAllowed in this class; no remote setting changes it.
     */
    fun setPlaybackAllowed(allowed: Boolean) {
        playbackAllowed.set(allowed)
    }

    fun getSubscribeUrl(): String {
        synchronized(subscribeUrl) {
            return subscribeUrl
        }
    }

    /**
     * Adapts a lambda to LiveData's Observer. It implements FunctionAdapter so that equality and
     * hash code come from the wrapped function: two wrappers around the same function instance
     * compare equal and hash alike, while wrappers around different lambdas do not.
     */
    private class ConfigObserver(val function: (Any?) -> Unit) : Observer<Any?>,
        FunctionAdapter {
        override fun getFunctionDelegate(): Function<*> = function

        override fun onChanged(value: Any?) = function(value)

        override fun equals(other: Any?): Boolean {
            if (other !is Observer<*> || other !is FunctionAdapter) {
                return false
            }
            // Matches any Observer that is also a FunctionAdapter with an equal delegate, not only
            // other ConfigObserver instances.
            return functionDelegate == other.functionDelegate
        }

        override fun hashCode() = functionDelegate.hashCode()
    }
}
