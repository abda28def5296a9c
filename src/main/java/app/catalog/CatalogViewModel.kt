/*
 * Exposes SMS one-time-password autofill settings from remote config and relays received SMS
 * results to observers through LiveData. resetSmsResultLiveData swaps in a fresh holder, and
 * postSmsResult writes to whichever holder is current, so callers must observe the LiveData
 * returned by the latest reset. The factory builds the model from the application's session
 * manager.
 */
package app.catalog

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.settings3.RemoteConfig
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class CatalogViewModel(private val gen8RuntimeConfig: RemoteConfig) : ViewModel() {

    /**
     * Each read queries the config again rather than caching, so values can change between reads.
     */
    val tviAutoFillOtpSmsEnd
        get() = gen8RuntimeConfig.getTviAutoFillOtpSmsEnd()

    val tviAutoFillOtpSmsSender
        get() = gen8RuntimeConfig.getTviAutoFillOtpSmsSender()

    val tviAutoFillOtpSmsStart
        get() = gen8RuntimeConfig.getTviAutoFillOtpSmsStart()

    private var smsResultLiveData = MutableLiveData<SmsResult>()
        private set

    fun resetSmsResultLiveData(): LiveData<SmsResult> {
        // Observers of the previous instance stop receiving posts, and the new one starts empty,
        // so no stale result is redelivered.
        smsResultLiveData = MutableLiveData()
        return smsResultLiveData
    }

    fun isEnabled(): Boolean {
        return gen8RuntimeConfig.isTviAutoFillOtpSmsEnabled()
    }

    fun postSmsResult(smsResult: SmsResult) {
        // postValue may be called off the main thread; if several posts land before dispatch,
        // observers see only the last.
        smsResultLiveData.postValue(smsResult)
    }

    data class SmsResult(
        val type: SmsResultType,
        val value: String
    ) {
        enum class SmsResultType {
            OTP_RECEIVED,
            SMS_RECEIVED
        }
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(CatalogViewModel::class.java)

        val factory : ViewModelProvider.Factory =  object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Get the Application object from extras
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                // Throws ClassCastException if the application is not a BaseApplication.
                val appComponent = (application as BaseApplication).sessionManager
                return CatalogViewModel(appComponent.runtimeConfig) as T
            }
        }

    }
}
