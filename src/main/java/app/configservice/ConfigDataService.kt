package app.configservice

import app.access.AuthorizationStatus
import com.dalrera.android.services.common.api.data.DataResult
import telecom.PhoneLine

/**
 * Checks a line against the services' configurations (TV options, rental and purchase);
 * implemented by config.ConfigRepository.
 */
interface ConfigDataService {

    suspend fun clearServiceConfigCache()

    suspend fun checkRentPurchase(phoneLine: PhoneLine): DataResult<AuthorizationStatus>

    suspend fun checkTvi(phoneLine: PhoneLine): DataResult<AuthorizationStatus>
}
