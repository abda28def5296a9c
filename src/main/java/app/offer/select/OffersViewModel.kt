/*
 * Keeps a list of offer items in a state flow and reloads it from the repository when the soonest
 * promotion ends. Each new value in the flow reschedules a single delayed refresh job. That job
 * fetches content options, keeps the live or replay groups, maps them to offer items and writes
 * them back into the flow, which schedules the next refresh. refreshJob and nextRefreshTime hold
 * the timer state between these calls.
 */
package app.offer.select

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import org.slf4j.LoggerFactory
import app.repository.Gen8OptionsApi
import com.dalrera.android.services.common.api.data.DataResult
import com.welvelia.android.gen8.core.app.fip.content.details.model.OfferItemModel
import app.content.Universe
import app.product.Gen8ContentOptions
import app.product.ProductBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.playback.AppComponent
import app.core.text.ViewModelArguments
import app.extension.toOfferItemModels
import app.vod.offer.ContentOptionGroup

class OffersViewModel(
    applicationContext: Context,
    private val injector: AppComponent,
    private val params: Parameters
) : ViewModel() {

    companion object {
        private val LOG = LoggerFactory.getLogger(OffersViewModel::class.java)
        val factory: ViewModelProvider.Factory by lazy { OffersViewModelFactory() }
    }

    private var refreshJob: Job? = null
    /**
     * Absolute epoch-millisecond time of the planned refresh; it starts at 0, so the first
     * schedule uses the earliest promotion end directly.
     */
    private var nextRefreshTime = 0L
    private val appContext = applicationContext
    private val offersState = MutableStateFlow(params.offers)
    val offersFlow = offersState.asStateFlow()
    private val repository: Gen8OptionsApi by lazy { injector.transactionDataService }

    init {
        viewModelScope.launch(context = Dispatchers.IO) {
            // The first collected value, params.offers, schedules the initial refresh, and every
            // later write to offersState reschedules it.
            offersState.collect { scheduleRefresh(it) }
        }
    }

    suspend fun fetchOffers(): DataResult<Gen8ContentOptions> =
        withContext(context = Dispatchers.Default) {
            repository.getGen8ContentOptions(
                params.contentId,
                params.universe,
                false
            )
        }

    private suspend fun loadAndFilterOffers(): DataResult<Gen8ContentOptions> =
        withContext(context = Dispatchers.Default) {
            val apiResult = fetchOffers()
            when (apiResult) {
                is DataResult.Success -> {
                    // Only ContentOptionGroup entries flagged live or replay are kept; other
                    // option kinds are dropped before mapping.
                    val filteredOptions = apiResult.result.options
                        .filterIsInstance<ContentOptionGroup>()
                        .filter { it.isLive || it.isReplay }

                    val offerItemModels = filteredOptions.toOfferItemModels(
                        context = appContext
                    )

                    withContext(context = Dispatchers.Main) {
                        while (true) {
                            val currentState = offersState.value
                            val newState = offerItemModels
                            // Retries until the swap succeeds, so the flow ends up holding the
                            // freshly mapped list; StateFlow emits only when the new list differs
                            // from the old one, so an unchanged result schedules no further
                            // refresh.
                            if (offersState.compareAndSet(currentState, newState))
                                break
                        }
                    }

                    apiResult
                }

                is DataResult.Failure -> apiResult
            }
        }

    private suspend fun scheduleRefresh(list: List<OfferItemModel>) {
        val now = System.currentTimeMillis()
        var next = Long.MAX_VALUE
        list.forEach {
            // Missing or already ended promotions count as Long.MAX_VALUE, so next becomes the
            // earliest future end date, or Long.MAX_VALUE if there is none.
            next = next.coerceAtMost(it.promotion?.takeIf { promo ->
                promo.endDate > now
            }?.endDate ?: Long.MAX_VALUE)
        }

        // Example: with nextRefreshTime at 1,100,000 and the earliest end at 1,200,000, the gap of
        // 100,000 is within 180,000, so the refresh moves to 1,280,000; an end at 1,400,000 would
        // be used as is.
        val currentNext = nextRefreshTime

        // If the earliest promotion end is more than 3 minutes after the current refresh
        // time, we schedule a refresh at this specific time
        if (next - currentNext > 180_000L) {
            nextRefreshTime = next
        } else {
            // Otherwise, we schedule the refresh 3 minutes after the current refresh time
            nextRefreshTime += 180_000L
        }

        val delayTime = nextRefreshTime - System.currentTimeMillis()

        // Cancelling first keeps at most one pending refresh, so each new list replaces the older
        // timer.
        refreshJob?.cancel()

        refreshJob = viewModelScope.launch {
            // A refresh time already in the past reloads at once.
            if (delayTime > 0) {
                delay(timeMillis = delayTime)
            }

            loadAndFilterOffers()
        }
    }


    data class Parameters(
        val offers: List<OfferItemModel>,
        val contentId: String,
        val universe: Universe
    ) : ViewModelArguments
}
