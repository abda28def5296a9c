/*
 * Holds price view data for the rent and purchase offers of one group and publishes it as a
 * read-only StateFlow. The Factory builds the view model from the arguments in CreationExtras.
 * updateOffers filters incoming offers by group, computes both price sets in parallel on the
 * default dispatcher and writes them into the state in one update.
 */
package offerdetails

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.core.text.ViewModelArguments
import app.core.text.getViewModelArguments
import app.offer.quality.PurchaseMode
import app.offers.ui.selectPriceData
import com.welvelia.android.gen8.core.app.fip.content.details.model.OfferItemModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

class OfferDetailsViewModel(private val params: Parameters) : ViewModel() {
    /**
     * A null groupId matches no offer, so updateOffers then stores price data built from two empty
     * lists.
     */
    data class Parameters(val groupId: String?) : ViewModelArguments

    class Factory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            // The cast throws ClassCastException if the extras carry arguments of another type.
            val parameters = getViewModelArguments(extras) as Parameters
            return OfferDetailsViewModel(parameters) as T
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(OfferDetailsViewModel::class.java)

        /**
         * Lazy keeps one Factory instance, which every call to getFactory returns.
         */
        private val factory: Lazy<Factory> = lazy { Factory() }
        fun getFactory(): ViewModelProvider.Factory {
            return factory.value
        }
    }

    private val state = MutableStateFlow(SelectOffersTypeScreenData())
    val uiState: StateFlow<SelectOffersTypeScreenData> by lazy {
        state.asStateFlow()
    }

    fun updateOffers(offers: List<OfferItemModel>) {
        viewModelScope.launch {
            // For example, offers with groupIds a, a and b and a params groupId of a leave the two
            // a offers. Offers that are neither RENT nor PURCHASE are then dropped by both filters
            // below.
            val filteredOffers = offers.filter {
                params.groupId != null && it.groupId == params.groupId
            }

            // Parallel computation using async
            val rentPrices = async(Dispatchers.Default) {
                filteredOffers.filter { it.offerType == PurchaseMode.RENT }.selectPriceData()
            }
            val purchasePrices = async(Dispatchers.Default) {
                filteredOffers.filter { it.offerType == PurchaseMode.PURCHASE }.selectPriceData()
            }

            // Await both results
            val rentPricesData = rentPrices.await()
            // Both tasks run at the same time before the awaits return, and the launch in
            // viewModelScope cancels them when the view model is cleared.
            val purchasePricesData = purchasePrices.await()

            // Atomic update
            state.update { current ->
                current.copy(
                    rentPriceViewData = rentPricesData,
                    purchasePriceViewData = purchasePricesData
                )
            }
        }
    }

}
