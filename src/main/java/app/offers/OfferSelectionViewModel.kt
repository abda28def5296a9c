package app.offers

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.browse.ImageFormat
import app.browse.TileSize
import app.content.Universe
import app.core.text.ViewModelArguments
import app.core.text.getViewModelArguments
import app.extension.getCommonTitle
import app.extension.getCommonType
import app.extension.ImageUtils
import app.extension.getPriceTextProvider
import app.offers.model.toContentTitleData
import app.offers.ui.selectPriceData
import app.settings5.ContentRepository
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.model.ContentDetails
import app.base.BaseApplication
import com.welvelia.android.gen8.core.app.fip.content.details.model.OfferItemModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

/**
 * View Model for Offer Screen
 *
 * @param cacheProvider [ContentRepository] used to get content details
 * @param params current offer parameters
 */
class OfferSelectionViewModel(
    private val cacheProvider: ContentRepository,
    private val params: Parameters
) : ViewModel() {

    companion object {
        private val LOG = LoggerFactory.getLogger(OfferSelectionViewModel::class.java)

        val factory: ViewModelProvider.Factory by lazy { Factory() }
    }

    // Offer screen data.
    private val offersFlow = MutableStateFlow(
        ScreenData(
            list = emptyList()
        )
    )
    val offers: StateFlow<ScreenData> = offersFlow.asStateFlow()

    // Job of the latest refresh.
    private var refreshJob: Job? = null


    private suspend fun ContentDetails?.getImageUrlDataProvider(
        displayFormat: ImageFormat
    ) = withContext(Dispatchers.IO) {
        // The URL is resolved later for each Context. Without details, the provider always yields
        // null.
        this@getImageUrlDataProvider?.let { cd ->
            { context: Context ->
                ImageUtils.getImageUrl(
                    cd.images,
                    context,
                    displayFormat,
                    TileSize.SMALL
                )
            }
        } ?: { _: Context -> null }
    }

    private suspend fun getContentDetails(
        contentId: String,
        contentUniverse: Universe
    ): ContentDetails? =
        withContext(Dispatchers.IO) {
            // Any non-Success result becomes null, so fetch failures degrade to missing title and
            // image instead of throwing.
            when (val result = cacheProvider.fetchContentDetails(contentId, contentUniverse)) {
                is DataResult.Success<*> -> result.result as ContentDetails
                else -> null
            }
        }

    /**
     * Refresh data according to provided [OfferItemModel] array.
     *
     * @param offers new list of offers.
     */
    fun refreshOffers(offers: List<OfferItemModel>) {
        // Each call cancels the previous job and starts its own. All are cancelled when the
        // ViewModel is cleared.
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            offers.buildOffersGroup(params.displayFormat)
        }
    }

    /**
     * If any group's work throws, coroutineScope cancels the other groups and the flow is left
     * unchanged.
     */
    private suspend fun List<OfferItemModel>.buildOffersGroup(
        displayFormat: ImageFormat
    ) = coroutineScope {
        // groupBy keeps groups in first-seen order and awaitAll keeps that order, so rows follow
        // each groupId's first appearance. An empty input publishes an empty list.
        groupBy { it.groupId }
            //group by groupId
            .map { (groupId, offers) ->
                //for each group
                async(Dispatchers.Default) {
                    //get price data
                    val priceViewData = offers.selectPriceData()
                    //get common title
                    val commonTitle = offers.getCommonTitle()
                    //select universe as : aggregate if title is not common
                    val universe = if (commonTitle == null) Universe.AGGREGATE else Universe.PROVIDER
                    //select identifier as : groupId if title is not common
                    val identifier =
                        if (commonTitle == null) groupId else offers.first().productId ?: groupId
                    //get content details
                    val contentDetails = getContentDetails(identifier, universe)
                    //retrieve image url provider
                    val imageUrlProvider = contentDetails.getImageUrlDataProvider(displayFormat)

                    // When offers disagree on title, details are fetched by groupId in AGGREGATE.
                    // Otherwise they use the first offer's productId, or groupId if that is null.
                    // Title stays null when no details come back.
                    SelectableContentViewData(
                        groupId = groupId,
                        title = contentDetails?.let { it.toContentTitleData() },
                        offerType = offers.getCommonType(),
                        providerId = commonTitle,
                        getOfferTypeInformation = offers.getPriceTextProvider(),
                        priceViewData = priceViewData,
                        getImageUrl = imageUrlProvider
                    )
                }
            }
            .awaitAll()
            .let { pages ->
                do {
                    // Retries until the swap succeeds, replacing only the list and keeping the
                    // other fields. A newer refresh cancels the earlier one, so the last one
                    // started wins.
                    val previous = offersFlow.value
                } while (!offersFlow.compareAndSet(previous, previous.copy(list = pages)))
            }
    }


    private class Factory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            // Get the Application object from extras
            val application = checkNotNull(extras[APPLICATION_KEY])
            // Throws if the application is not a BaseApplication.
            val component = (application as BaseApplication).sessionManager
            val cacheProvider = component.contentRepository
            // modelClass is ignored, so this factory returns this ViewModel for any requested
            // class.
            @Suppress("UNCHECKED_CAST")
            return OfferSelectionViewModel(
                cacheProvider = cacheProvider,
                params = checkNotNull(getViewModelArguments(extras) as? Parameters) {
                    "Unable to fetch arguments of type ${Parameters::class.simpleName}"
                }
            )  as T
        }
    }

    data class Parameters(
        val displayFormat: ImageFormat
    ) : ViewModelArguments
}
