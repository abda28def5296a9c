/*
 * Holds the player's ad UI state: the list of ad breaks and a PlayerAdState that says whether an
 * ad is playing and, if so, a formatted remaining-time label. Callers push updates through
 * postAdBreaks and updateAdState, which use postValue and so may run off the main thread, while
 * observers read through the read-only LiveData getters. Factory builds instances from the
 * application's session manager, and breakEvents forwards that ad requester's observeAds stream,
 * or is null when there is no requester.
 */
package app.player2

import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.base.ResourceIds
import app.player4.AdBreak
import app.util3.EmailUtils
import com.welvelia.android.exoplayer.v2.vast.AdRequester
import java.util.Locale
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class PlayerAdViewModel(private val application: BaseApplication, private val adBreaksSource: AdRequester?) : AndroidViewModel(application) {

    /**
     * adRemainingTime is null for NONE and holds the localized label for ONGOING.
     */
    data class PlayerAdState(val state: AdStatus, val adRemainingTime: String? = null) {
        enum class AdStatus {
            NONE, ONGOING
        }
    }

    private val adState = MutableLiveData<PlayerAdState>()
    private val adBreaks = MutableLiveData<List<AdBreak>>()

    val breakEvents get() = adBreaksSource?.observeAds()

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(PlayerAdViewModel::class.java)

        private val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // checkNotNull throws if the extras lack the application, and the cast throws if
                // the application is not a BaseApplication.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val baseApp = application as BaseApplication
                val sessionManager = baseApp.sessionManager
                @Suppress("UNCHECKED_CAST")
                return PlayerAdViewModel(
                    baseApp,
                    sessionManager.adRequester,
                ) as T
            }
        }

        val Factory: ViewModelProvider.Factory
            get() = FACTORY
    }

    fun getAdBreaks(): LiveData<List<AdBreak>> {
        return adBreaks
    }

    fun getAdState(): LiveData<PlayerAdState> {
        return adState
    }

    fun postAdBreaks(adBreaks: List<AdBreak>) {
        this.adBreaks.postValue(adBreaks)
    }

    /**
     * Update state of Ad playing.
     * isOngoing Ad playing or not.
     * adDuration if Ad is running, duration.
     * adPosition if Ad is running, position.
     */
    fun updateAdState(isOngoing: Boolean, adDuration: Long, adPosition: Long) {
        if (isOngoing) {
            // Milliseconds are cut to whole seconds, then split into total minutes and seconds:
            // 95999 ms gives 95 s and "01:35", and 3700 s gives "61:40".
            val adRemainingTime = (adDuration / 1000).toDuration(DurationUnit.SECONDS).toComponents { minutes, seconds, _ ->
                String.format(
                    Locale.getDefault(),
                    "%02d:%02d",
                    minutes,
                    seconds,
                )
            }
            // postValue hands the value to the main thread, so if several posts arrive before it
            // runs, observers see only the last.
            adState.postValue(
                PlayerAdState(
                    PlayerAdState.AdStatus.ONGOING,
                    adRemainingTime = application.getString(ResourceIds.adRemainingTimeFormat, adRemainingTime),
                ),
            )
        } else {
            adState.postValue(PlayerAdState(PlayerAdState.AdStatus.NONE))
        }
    }

    /**
     * The subject text is resolved here from the Context, while the raw resource ids are also
     * passed on to EmailUtils.
     */
    fun sendDiagnostic(context: Context, diagnosticData: String) {
        EmailUtils.sendEmail(
            context,
            context.getString(ResourceIds.diagnosticSubject),
            diagnosticData,
            ResourceIds.diagnosticSubject,
            ResourceIds.diagnosticSubjectLabel,
        )
    }
}
