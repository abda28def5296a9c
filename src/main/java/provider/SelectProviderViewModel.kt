/*
 * Turns offers into a price-sorted list of providers for a select-provider screen and exposes it
 * as read-only state. submitOffers keeps only offers matching the group and purchase mode given at
 * construction, groupOffers builds one entry per provider id in parallel, and sortByPrice orders
 * them before they are written to the shared state flow. updatePrices re-sorts what that state
 * already holds. Instances are built by the factory, which needs Parameters in the creation
 * extras.
 */
package provider

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.offer.quality.PurchaseMode
import app.offers.ui.ProviderViewData
import app.offers.ui.selectPriceData
import com.welvelia.android.gen8.core.app.fip.content.details.model.OfferItemModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import app.core.text.ViewModelArguments
import app.core.text.getViewModelArguments
import kotlin.random.Random

class SelectProviderViewModel(private val params: Parameters) : ViewModel() {

    /**
     * Starts from an empty provider list until the first submitOffers finishes.
     */
    private val state = MutableStateFlow(ScreenData(emptyList()))
    val uiState = state.asStateFlow()

    private suspend fun groupOffers(offers: List<OfferItemModel>) {
        withContext(Dispatchers.Default) {
            // groupBy keeps providers in first-seen order and never yields an empty group, so
            // first() below cannot fail; icon and name come from a provider's first offer.
            val deferred = offers.groupBy {
                it.providerId }
                .map { (providerId, offersList) ->
                    async(Dispatchers.Default) {
                        ProviderWithPriceData(
                            ProviderViewData(
                                id = providerId,
                                imageUrl = offersList.first().iconUrl,
                                name = offersList.first().providerName
                            ),
                            offersList.selectPriceData()
                        )
                    }
                }
            // Waits for every provider entry; empty input gives an empty list, which still
            // replaces the state.
            val providers = deferred.awaitAll()
            val sortByPrice = sortByPrice(providers)
            // The write runs on Main after all off-thread work is done.
            withContext(Dispatchers.Main) { state.update { it.withProviders(sortByPrice) } }
        }
    }

    /**
     * With the jitter, 5.000 and 5.005 may swap places, but 5.00 and 5.01 keep their order because
     * 5.00 plus less than 0.01 stays below 5.01.
     */
    private suspend fun sortByPrice(providers: List<ProviderWithPriceData>): List<ProviderWithPriceData> =
        withContext(Dispatchers.Default) {
            // Random jitter below 0.01 mixes the order of providers with equal prices
            val sortedBy = providers.map { it to it.priceViewData.value + Random.nextDouble(0.0, 0.01) }
                .sortedBy { it.second }.map { it.first }
            return@withContext sortedBy
        }

    /**
     * Each call draws new jitter, so equal-priced providers can change places without new offers.
     */
    fun updatePrices() {
        viewModelScope.launch {
            state.update { it.withProviders(sortByPrice(it.providers)) }
        }
    }

    /**
     * Each call starts its own coroutine; if two overlap, whichever finishes last sets the state.
     */
    fun submitOffers(offers: List<OfferItemModel>) {
        @Suppress("UNNECESSARY_SAFE_CALL")
        viewModelScope?.launch {
            // Equality here means a null groupId or offerType only matches offers whose field is
            // also null.
            groupOffers(offers.filter { it.groupId == params.groupId && it.offerType == params.offerType })
        }
    }

    data class Parameters(
        val groupId: String?,
        val offerType: PurchaseMode?) : ViewModelArguments

    class ViewModelFactory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            // Throws IllegalStateException when the extras carry no Parameters.
            val parameters = getViewModelArguments(extras) as? Parameters
                ?: error("Unable to fetch arguments of type ${Parameters::class.simpleName}")
            return SelectProviderViewModel(parameters) as T
        }
    }

    internal companion object {
        private val LOGGER =
            LoggerFactory.getLogger(SelectProviderViewModel::class.java)

        val factory: ViewModelProvider.Factory get() = factoryLazy.value
        /**
         * The factory is built on first access and the same instance is returned afterwards.
         */
        private val factoryLazy = lazy { ViewModelFactory() }

    }
}
