/*
 * Implements the TVI data service by handing each call to one of four remote sources built from
 * the same config and callback, then turning their web-service models into domain results. Every
 * method returns a DataResult: success payloads are cast to the expected response model and
 * mapped, while failures pass through with their error unchanged. The adult-content flag from the
 * config goes to every call on the options source and to the option and catalog mappers. Missing
 * or unmappable data becomes a WsError wrapping a CatalogError, but a success payload of an
 * unexpected type throws at the cast.
 */
package tvi.repository

import app.basket.BasketRepository
import app.basket.OtpRepository
import app.basket.ParcRepository
import app.basket.TviOptionRemoteSource
import app.phone.PhoneNumber
import app.tvi.model.CatalogError
import app.tvi.model.TviCatalog
import app.tvi.model.TviOptionDetails
import app.tvi.model.TviOtpCheck
import app.tvi.model.TviSubscribedOption
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviOptionSiCode
import com.dalrera.android.tv.tvi.ws.model.CheckUrlResponseWsModel
import com.dalrera.android.tv.tvi.ws.model.GetCatalogResponseWsModel
import com.dalrera.android.tv.tvi.ws.model.GetChannelOptionsResponseWsModel
import com.dalrera.android.tv.tvi.ws.model.GetOptionResponseWsModel
import com.dalrera.android.tv.tvi.ws.model.GetSiCodesOptionsResponseWsModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import tvi.service.Callback
import tvi.service.TviDataService

internal class WsRepository(config: TviDataServiceConfig, callback: Callback) : TviDataService {

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(WsRepository::class.java)
    }

    private val optionsService = TviOptionRemoteSource(config, callback)
    private val urlService = BasketRepository(config, callback)
    private val parcService = ParcRepository(config, callback)
    private val siCodeService = OtpRepository(config, callback)
    /**
     * The flag is read once at construction, so a later change to the config's adult-content
     * setting is not seen by this instance.
     */
    private val enabled = config.allowAdultContent

    override suspend fun getOptionsByChannelEpgIds(
        phoneNumber: PhoneNumber,
        channels: List<String>
    ): DataResult<List<TviMetaOption>> {
        // This holds only the most recent failure, because each failing channel overwrites the
        // previous error.
        var error: Any? = null
        val options = mutableListOf<TviMetaOption>()

        // Each async is awaited at once, so the channels are requested one after another on the IO
        // dispatcher rather than in parallel. An empty channel list makes no request and ends in
        // the no-eligible-option failure.
        channels.forEach { channel ->
            val result = CoroutineScope(Dispatchers.IO)
                .async { optionsService.getOptions(phoneNumber, channel, enabled) }
                .await()

            when (result) {
                is DataResult.Success -> {
                    // The cast throws ClassCastException if the source reports success with a
                    // payload of another type.
                    val data = (result.result as GetChannelOptionsResponseWsModel).data
                    val bouquets = data?.bouquets
                    if (bouquets != null) {
                        // Bouquets whose mapping returns null are dropped. The duplicate check
                        // uses equals on TviMetaOption with a linear scan, so each option keeps
                        // the position of its first appearance.
                        bouquets
                            .mapNotNull { optionWsModel -> optionWsModel.mapOption(enabled) }
                            .forEach { option ->
                                // Skip options already collected from another channel
                                if (options.contains(option)) return@forEach

                                options.add(option)
                            }
                    }
                }
                is DataResult.Failure -> {
                    error = result.error
                }
            }
        }

        when {
            // Collected options take precedence over failures. For example, if channel A fails and
            // channel B yields two options, the result is a Success with those two options and A's
            // error is discarded.
            options.isNotEmpty() -> {
                return DataResult.Success(options)
            }

            error != null -> {
                return DataResult.Failure(error)
            }

            else -> {
                // This is reached only when no channel failed and none produced a mappable option,
                // including when the channel list is empty.
                return DataResult.Failure(DataError.WsError(CatalogError.NoEligibleOptionForChannelError))
            }
        }
    }

    override suspend fun getOptionDetails(
        phoneNumber: PhoneNumber,
        optionId: String
    ): DataResult<TviOptionDetails> {
        val result = optionsService.getOption(phoneNumber, optionId, enabled)

        return when (result) {
            is DataResult.Success -> {
                val data = (result.result as GetOptionResponseWsModel).data
                if (data == null) {
                    // The return inside the when branch exits the whole function, not only the
                    // branch.
                    return DataResult.Failure(DataError.WsError(CatalogError.GenericError("No option found")))
                }

                val option = data.mapOption(enabled)
                if (option == null) {
                    DataResult.Failure(DataError.WsError(CatalogError.GenericError("Invalid option")))
                } else {
                    DataResult.Success(
                        TviOptionDetails(
                            metaOption = option,
                            channels = data.channels?.map { ch -> ch.mapChannel() } ?: emptyList(),
                            siCodes = data.siCodes?.mapNotNull { siCodeWsModel ->
                                siCodeWsModel.mapSiCodeContent(
                                )
                            } ?: emptyList()
                        )
                    )
                }
            }
            is DataResult.Failure -> DataResult.Failure(result.error)
        }
    }

    override suspend fun fetchSubscribedOptions(phoneNumber: PhoneNumber): DataResult<List<TviSubscribedOption>> {
        return when (val result = parcService.loadParc(phoneNumber)) {
            is DataResult.Success -> {
                // No cast is needed here, because mapParc is applied directly to the payload type
                // returned by loadParc.
                DataResult.Success(result.result.mapParc())
            }
            is DataResult.Failure -> {
                DataResult.Failure(result.error)
            }
        }
    }

    override suspend fun subscribeOption(
        phoneNumber: PhoneNumber,
        metaOptionId: String,
        optionCode: String,
        otpCode: String?
    ): DataResult<Any> {
        // optionCode is sent as the basket's channel argument, and the basket result is returned
        // as-is, whether success or failure.
        return urlService.buildBasket(
            phoneNumber = phoneNumber,
            channel = optionCode,
            otpCode = otpCode
        )
    }

    override suspend fun getOptionsBySiCode(
        phoneNumber: PhoneNumber,
        siCode: String
    ): DataResult<TviOptionSiCode> {
        var error: Any? = null
        var option: TviOptionSiCode? = null

        val result = optionsService.getOptionsBySiCode(phoneNumber, siCode, enabled)
        when (result) {
            is DataResult.Success -> {
                val content = (result.result as GetSiCodesOptionsResponseWsModel).data
                // The option stays null when the response has no data or when mapOptions returns
                // null.
                option = content?.let { it.mapOptions(enabled) }
            }
            is DataResult.Failure -> {
                error = result.error
            }
        }

        when {
            // The order of checks is: a mapped option, then the service error, then
            // NoEligibleOptionForSiCodeError. The last is reached only when the call succeeded but
            // yielded no option.
            option != null -> {
                return DataResult.Success(option)
            }
            error != null -> return DataResult.Failure(error)
            else -> {
                return DataResult.Failure(DataError.WsError(CatalogError.NoEligibleOptionForSiCodeError))
            }
        }
    }

    override suspend fun fetchCatalog(phoneNumber: PhoneNumber): DataResult<TviCatalog> {
        return when (val result = optionsService.getCatalog(phoneNumber, enabled)) {
            is DataResult.Success -> {
                val data = (result.result as GetCatalogResponseWsModel).data
                // Two empty cases are kept apart: a response without data gives GenericError "No
                // catalog", while data that mapCatalog rejects with null gives EmptyCatalogError.
                if (data != null) {
                    val catalog = data.mapCatalog(enabled)
                    if (catalog != null) {
                        DataResult.Success(catalog)
                    } else {
                        DataResult.Failure(DataError.WsError(CatalogError.EmptyCatalogError))
                    }
                } else {
                    DataResult.Failure(DataError.WsError(CatalogError.GenericError("No catalog")))
                }
            }
            is DataResult.Failure -> {
                DataResult.Failure(result.error)
            }
        }
    }

    /**
     * Calls the check-url web service for the given phone number and maps its response.
     *
     * @return [DataResult.Success] with the mapped response, or [DataResult.Failure] with the
     * service error.
     */
    override suspend fun checkOtp(phoneNumber: PhoneNumber): DataResult<TviOtpCheck> {
        return when (val result = siCodeService.verifyOtp(phoneNumber)) {
            is DataResult.Success -> {
                // The payload is cast to CheckUrlResponseWsModel before mapping, so a success
                // carrying another type throws instead of returning a Failure.
                DataResult.Success((result.result as CheckUrlResponseWsModel).mapCheckUrl())
            }
            is DataResult.Failure -> {
                DataResult.Failure(result.error)
            }
        }
    }
}
