/*
 * Keeps the offer recap screen's state: it narrows a list of offer models to one group, provider
 * and purchase mode, and publishes a recap of the chosen quality as a StateFlow. setOffers and
 * setVersion rebuild the recap, while the last shown quality is kept so that a new offer list
 * shows the same quality again. purchase marks the recap as being confirmed, runs the rent or buy
 * request and then a line check on the IO dispatcher, and ends with a success dialog or an error
 * dialog. Each outcome is also sent once as an Event through a buffered channel for the screen to
 * collect.
 */
package app.offer

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.base.Drawables
import app.base.R
import app.quavatix.LineSelectionManager
import app.quavatix.NotificationHolder
import app.content.ApiError
import app.core.AnalyticsEvents
import app.core.text.ViewModelArguments
import app.core.text.getViewModelArguments
import app.extension.formatDays
import app.extension.formatHours
import app.offer.quality.OfferType
import app.offer.quality.PurchaseMode
import app.offer.quality.VideoQuality
import app.offers.ui.ProviderViewData
import app.offers.ui.offerPriceData
import app.playback.AppComponent
import app.repository.Gen8OptionsApi
import app.ui.common.toPromoDetailsViewData
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.welvelia.android.gen8.core.app.fip.content.details.model.OfferItemModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import notification.NotificationConfig
import java.util.Locale

/**
 * Services are taken from the injector lazily, so each is resolved on first use and not when the
 * ViewModel is built.
 */
class OfferViewModel(
    injector: AppComponent,
    applicationContext: Context,
    private val params: Parameters
) : ViewModel() {

    // region Properties

    private val appContext = applicationContext

    private val gen8AccountService: Gen8OptionsApi by lazy {
        injector.transactionDataService
    }

    private val dialogService: NotificationHolder by lazy {
        injector.notificationDataService
    }
    private val repository: LineSelectionManager by lazy {
        injector.lineSelectionManager
    }

    /**
     * Stays Initialisation until updateUiState finds at least one offer after filtering.
     */
    private val uiState = MutableStateFlow<RecapState>(RecapState.Initialisation)
    val uiStateFlow = uiState.asStateFlow()

    /**
     * Holds only offers that passed the filter in setOffers; it is empty until setOffers is first
     * called.
     */
    private var offers = emptyList<OfferItemModel>()
    /**
     * The quality actually shown last, not the one last asked for, so setOffers keeps the user's
     * choice when it is still available.
     */
    private var selectedVersion = VideoQuality.HD

    /**
     * receiveAsFlow hands each event to a single collector, so an event is consumed once and not
     * replayed to later collectors.
     */
    private val eventChannel = Channel<Event>(Channel.BUFFERED)
    val eventFlow = eventChannel.receiveAsFlow()

    // endregion

    // region View Model Factory

    class OfferViewModelFactory : ViewModelProvider.Factory {
        // Fails fast when the Application extra is missing or the arguments are not Parameters;
        // the final cast to T is unchecked.
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
            return OfferViewModel(
                (application as BaseApplication).sessionManager,
                application.applicationContext,
                getViewModelArguments(extras) as? Parameters ?: error("Unable to fetch arguments of type ${Parameters::class.qualifiedName}")
            ) as T
        }
    }

    companion object {

        private val LOG = org.slf4j.LoggerFactory.getLogger(OfferViewModel::class.java)

        /**
         * A single factory instance is shared by every caller.
         */
        val viewModelFactory: ViewModelProvider.Factory by lazy {
            OfferViewModelFactory()
        }
    }

    // endregion

    // region Logic

    /**
     * Show error dialog, then reset rent/buy state on network errors or notify a failure otherwise
     */
    private fun handleError(error: DataError<*>) {
        // The dialog is always shown first. A network error only clears the confirmation flag,
        // while any other error emits RentPurchaseFailure and leaves the flag unchanged.
        showErrorDialog(error)
        when (error) {
            is DataError.NetworkError -> resetRentPurchaseState()
            else -> notifyRentPurchaseFailure()
        }
    }

    /**
     * Notify rent/buy state failure
     */
    private fun notifyRentPurchaseFailure() {
        // send suspends, so it runs in a coroutine; with a buffered channel it returns at once
        // unless the buffer is full.
        viewModelScope.launch {
            eventChannel.send(Event.RentPurchaseFailure)
        }
    }

    /**
     * Notify rent/buy state success
     */
    private fun notifyRentPurchaseSucceed(offerId: String) {
        viewModelScope.launch {
            eventChannel.send(Event.RentPurchaseSucceed(offerId))
        }
    }

    /**
     * Request rent/buy action
     */
    private suspend fun requestOfferAction(offer: OfferItemModel) =
        withContext(Dispatchers.IO) {
            // Picks one of four account calls from purchase mode and offer context: RENT with PACK
            // removes, RENT with VOD updates, PURCHASE with PACK checks and PURCHASE with VOD
            // saves. The DataResult of that call is returned, and its success value is used by
            // purchase as the version for the line check. Before each call a tracking label is
            // built from the offer definition in lower case, using the device locale.
            when (offer.offerType) {
                PurchaseMode.RENT -> when (offer.offerContext) {
                    OfferType.PACK -> {
                        val trackActionRent = appContext.getString(
                            R.string.tracking_rent_pack,
                            offer.definition.lowercase(Locale.getDefault())
                        )
                        AnalyticsEvents.trackOfferAction(
                            trackActionRent,
                            offer,
                            repository.resolveSelectedLine()
                        )
                        gen8AccountService.removeGen8Promotion(
                            offer.offerId,
                            offer.productId,
                            offer.promotion
                        )
                    }

                    OfferType.VOD -> {
                        val trackActionRent = appContext.getString(
                            R.string.tracking_rent_vod,
                            offer.definition.lowercase(Locale.getDefault())
                        )
                        AnalyticsEvents.trackOfferAction(
                            trackActionRent,
                            offer,
                            repository.resolveSelectedLine()
                        )
                        gen8AccountService.updateGen8Promotion(
                            offer.offerId,
                            offer.productId,
                            offer.promotion
                        )
                    }
                }

                PurchaseMode.PURCHASE -> when (offer.offerContext) {
                    OfferType.PACK -> {
                        val trackActionRent = appContext.getString(
                            R.string.tracking_purchase_pack,
                            offer.definition.lowercase(Locale.getDefault())
                        )
                        AnalyticsEvents.trackOfferAction(
                            trackActionRent,
                            offer,
                            repository.resolveSelectedLine()
                        )
                        gen8AccountService.checkGen8Promotion(
                            offer.offerId,
                            offer.productId,
                            offer.promotion
                        )
                    }

                    OfferType.VOD -> {
                        val trackActionRent = appContext.getString(
                            R.string.tracking_purchase_vod,
                            offer.definition.lowercase(Locale.getDefault())
                        )
                        AnalyticsEvents.trackOfferAction(
                            trackActionRent,
                            offer,
                            repository.resolveSelectedLine()
                        )
                        gen8AccountService.saveGen8Promotion(
                            offer.offerId,
                            offer.productId,
                            offer.promotion
                        )
                    }
                }
            }
        }

    /**
     * Show dialog with a given [title] and [description]
     * If title is null, a default one will be used
     */
    private fun showDialog(title: String?, description: String) {
        // A null title falls back to the default offer dialog title; the description is always
        // used as given.
        dialogService.showNotification(
            NotificationConfig()
                .setTitle(title ?: appContext.getString(R.string.offer_dialog_default_title))
                .setDescription(description)
                .setSmallIconAndColor(
                    colorId = app.base.ColorResources.notification_error,
                    resId = Drawables.stb_overlay_go_to_teleshopping
                )
        )
    }

    /**
     * Show an error dialog according to [DataError] subtype
     */
    private fun showErrorDialog(error: DataError<*>) {
        // Determine error message to display
        val description = appContext.getString(
            when {
                // Branches are checked in order, so a network error wins over everything. An
                // invalid promotion is only recognised when it comes wrapped in a WsError. Any
                // other error is worded by params.offerType, and a null offerType gets the
                // purchase message.
                error is DataError.NetworkError -> R.string.offer_error_network

                error is DataError.WsError<*> && error.wsError is ApiError.InvalidPromotion -> R.string.offer_error_invalid_promotion

                else -> if (params.offerType == PurchaseMode.RENT) {
                    R.string.offer_error_rent
                } else {
                    R.string.offer_error_purchase
                }
            }
        )
        showDialog(appContext.getString(R.string.offer_error_title), description)
    }

    /**
     * Show an offer price dialog
     */
    private fun showOfferPriceDialog(offer: OfferItemModel) {
        val description = when (offer.offerType) {
            PurchaseMode.RENT -> {
                val formattedDays =
                    if (offer.rentalDuration > 172800L) { // greater than 2 days
                        offer.rentalDuration.formatDays(appContext)
                    } else {
                        offer.rentalDuration.formatHours(appContext)
                    }
                appContext.getString(
                    R.string.offer_rent_confirmation,
                    formattedDays
                )
            }
            PurchaseMode.PURCHASE -> appContext.getString(
                R.string.offer_purchase_confirmation
            )
        }
        dialogService.showNotification(
            NotificationConfig()
                .setTitle(offer.title)
                .setDescription(description)
                .setSmallIconAndColor(
                    colorId = app.base.ColorResources.notification_success,
                    resId = Drawables.stb_ko
                )
        )
    }

    /**
     * Reset the confirmation flag of a [RecapState.Recap] state
     */
    private fun resetRentPurchaseState() {
        // update applies the change atomically; states other than Recap, such as Initialisation,
        // are left unchanged.
        uiState.update { currentState ->
            when (currentState) {
                is RecapState.Recap -> currentState.copy(
                    offerIsInConfirmation = false
                )
                else -> currentState
            }
        }
    }

    /**
     * Request line check
     */
    private suspend fun requestLineCheck(offerId: String, productId: String, version: String) =
        withContext(Dispatchers.IO) {
            // The version argument receives the value returned by requestOfferAction, not a video
            // quality.
            gen8AccountService.getGen8Availability(offerId, productId, version)
        }

    /**
     * Update UI state with given [quality]
     */
    private fun updateUiState(quality: VideoQuality) {

        // Select default offer item
        val defaultOffer = offers.firstOrNull() ?: return
        // Provider data always comes from the first filtered offer, whatever quality is selected.
        val providerData = ProviderViewData(defaultOffer.providerId, defaultOffer.iconUrl, defaultOffer.providerName)

        // Select the correct offer to use
        val selectedOffer =
            offers.firstOrNull { it.definition == quality.value }
                ?: offers.first()
        // The shown quality comes from the chosen offer, so asking for a quality that no offer has
        // shows the first offer's quality instead.
        val videoQuality = VideoQuality.fromOffer(selectedOffer)

        val versionDetailsData = VersionDetailsViewData(
            definition = videoQuality,
            type = when (selectedOffer.offerType) {
                PurchaseMode.RENT -> {
                    VersionType.TimeLimitedVersion(selectedOffer.rentalDuration)
                }
                PurchaseMode.PURCHASE -> {
                    VersionType.StandardVersion
                }
            },
            audioVersion = selectedOffer.audioVersion,
            haveAudioDescription = false,
            haveSME = false
        )

        // Lists each quality once, in first-seen order, because toSet on a List keeps insertion
        // order; HD, SD, HD gives HD, SD.
        val qualities = offers.map { VideoQuality.fromOffer(it) }.toSet().toList()
        val price = selectedOffer.offerPriceData()
        val promotion = selectedOffer.promotion?.let { toPromoDetailsViewData(it) }
        val subtitles = SubtitlesViewData(emptyList())

        val recap = RecapState.Recap(
            offerId = selectedOffer.offerId,
            provider = providerData,
            versionDetails = versionDetailsData,
            subtitles = subtitles,
            promoDetails = promotion,
            price = price,
            availableVersions = qualities
        )
        // The whole state is replaced by a freshly built Recap, so a confirmation flag set on the
        // previous Recap does not carry over.
        uiState.update { recap }

        // Stores the quality that was resolved, so a request for a quality no offer has leaves the
        // fallback quality as the remembered one.
        selectedVersion = recap.versionDetails.definition
    }

    /**
     * Request an update of the displayed offer according to given [version]
     */
    fun setVersion(version: VideoQuality) {
        // Does nothing when the filtered offer list is empty.
        updateUiState(version)
    }

    /**
     * Update offers
     */
    fun setOffers(offers: List<OfferItemModel>) {
        // All three parameters must match by equality, so a null parameter keeps only offers whose
        // matching field is also null.
        this.offers = offers
            .filter {
                it.offerType == params.offerType &&
                    it.groupId == params.groupId &&
                    it.providerId == params.providerId
            }
        // Shows the newly filtered offers at the previously shown quality, or at HD before any
        // recap has been built.
        updateUiState(selectedVersion)
    }

    /**
     * Effectively purchase an offer
     */
    fun purchase() {
        // The whole flow runs in viewModelScope and is cancelled if the ViewModel is cleared
        // partway through.
        viewModelScope.launch {

            // Update current state to notify that this offer is in confirmation
            val updatedState = uiState.updateAndGet { currentState ->
                when (currentState) {
                    is RecapState.Recap -> currentState.copy(
                        offerIsInConfirmation = true
                    )
                    else -> currentState
                }
            }

            // Validate that uiState is correct
            val currentOfferData = (updatedState as? RecapState.Recap)
            // Reached when purchase is called before any Recap exists; the flag is reset, but
            // since the state is not a Recap, that reset changes nothing.
            if (currentOfferData == null) {
                resetRentPurchaseState()
                showDialog(null, appContext.getString(R.string.offer_error_unavailable))
                return@launch
            }

            // Validate that offer is correct
            val offer = offers.firstOrNull { it.offerId == currentOfferData.offerId }
            // The offer is looked up again by id because setOffers may have replaced the list
            // since the recap was built.
            if (offer == null) {
                resetRentPurchaseState()
                showDialog(null, appContext.getString(R.string.offer_error_unavailable))
                return@launch
            }

            // Request action
            val promoCode = when (val result = requestOfferAction(offer)) {
                is DataResult.Success -> result.result
                is DataResult.Failure -> {
                    // Failure errors are cast to DataError, so any other error type would throw
                    // here instead of showing a dialog.
                    handleError(result.error as DataError<*>)
                    return@launch
                }
            }

            // Check if the action has succeeded
            when (val checkResult = requestLineCheck(offer.offerId, offer.productId, promoCode)) {
                is DataResult.Success -> {
                    // On success the price confirmation dialog is shown before the success event
                    // is sent; the confirmation flag is not cleared on this path.
                    showOfferPriceDialog(offer)
                    notifyRentPurchaseSucceed(offer.offerId)
                }
                is DataResult.Failure -> {
                    // A failed line check goes through the same handling as a failed action, even
                    // though the rent or buy call itself has already succeeded.
                    handleError(checkResult.error as DataError<*>)
                    return@launch
                }
            }
        }
    }

    // endregion

    // region Data Models

    sealed interface Event {
        /**
         * Carries the id of the offer that was rented or bought, so the collector knows which
         * offer it was.
         */
        data class RentPurchaseSucceed(val offerId: String) : Event
        /**
         * Sent by handleError for every error except a network error.
         */
        data object RentPurchaseFailure : Event
    }

    /**
     * All three fields drive the filter in setOffers, and offerType also chooses the wording of
     * generic error messages.
     */
    data class Parameters(
        val groupId: String?,
        val offerType: PurchaseMode?,
        val providerId: String?
    ) : ViewModelArguments

    // endregion
}
