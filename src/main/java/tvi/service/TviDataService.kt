package tvi.service

import app.phone.PhoneNumber
import app.tvi.model.TviCatalog
import app.tvi.model.TviOptionDetails
import app.tvi.model.TviOtpCheck
import app.tvi.model.TviSubscribedOption
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviOptionSiCode

/**
 * The paid TV options of a line: the catalogue, the options of channels or contents, the options
 * subscribed, and the subscription of an option (confirmed by a one-time code when the line asks
 * for one).
 */
interface TviDataService {

    suspend fun fetchCatalog(lineInfo: PhoneNumber): DataResult<TviCatalog>

    /** The options that include one of the channels, each once. */
    suspend fun getOptionsByChannelEpgIds(phoneNumber: PhoneNumber, channelEpgIds: List<String>): DataResult<List<TviMetaOption>>

    suspend fun getOptionsBySiCode(phoneNumber: PhoneNumber, siCode: String): DataResult<TviOptionSiCode>

    suspend fun fetchSubscribedOptions(lineInfo: PhoneNumber): DataResult<List<TviSubscribedOption>>

    /** Whether a subscription of the line needs a one-time code, and the number it is sent to. */
    suspend fun checkOtp(lineInfo: PhoneNumber): DataResult<TviOtpCheck>

    suspend fun getOptionDetails(lineInfo: PhoneNumber, optionId: String): DataResult<TviOptionDetails>

    /** Subscribes the option [optionCode] of [metaOptionId]; [otpCode] is the one-time code, if any. */
    suspend fun subscribeOption(lineInfo: PhoneNumber, metaOptionId: String, optionCode: String, otpCode: String?): DataResult<Any>
}
