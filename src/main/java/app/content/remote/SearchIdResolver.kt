/*
 * Resolves a customer id to a single profile id through a lazily built GaiaProfileRepository. That
 * service is created on the first getProfile call and reused afterwards.
 */
package app.content.remote

import app.content.ApiError
import app.profile.GaiaProfileRepository
import app.repository.AccountApi
import app.repository.ProfileApi
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult

class SearchIdResolver(config:GaiaGen8DataServiceConfig, callback: AccountApi): ProfileApi {

    companion object{
        private val logger = org.slf4j.LoggerFactory.getLogger(SearchIdResolver::class.java)
        private fun createService(config: GaiaGen8DataServiceConfig, callback: AccountApi): GaiaProfileRepository =
            GaiaProfileRepository(config, callback)
    }

    private val lazyService: Lazy<GaiaProfileRepository> = lazy {
        createService(config, callback)
    }

    private val service
        get() = lazyService.value

    override suspend fun getProfile(customerId: String): DataResult<String> {
        // Service failures are passed on with their original error. On success, the first profile
        // in list order that has a non-null, non-blank id is chosen.
        return when(val serviceResult = service.fetchProfiles(customerId)) {
            is DataResult.Success -> {
                // First profile that carries a non-blank id
                val profile =
                    serviceResult.result.firstOrNull { !it.id.isNullOrBlank() }?.id
                // An empty profile list, or one where every id is null or blank, gives an AppError
                // wrapping NoProfileFoundError instead of a success.
                if(profile != null){
                    DataResult.Success(profile)
                } else{
                DataResult.Failure(
                    DataError.AppError(
                    error = ApiError.NoProfileFoundError
                ))
                }
            }

            is DataResult.Failure<*> -> {
                DataResult.Failure(serviceResult.error)
            }
        }
    }


}
