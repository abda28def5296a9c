/*
 * A ViewModel that exposes TVI line operations (OTP check, option details, option subscription) as
 * LiveData streams and offers a suspending store lookup. Each LiveData builder first turns the
 * authorized access into a PhoneNumber through toLineInfo() and emits a single result. After a
 * successful subscription it pauses, then refreshes account data and live channels before
 * emitting. Instances come from the companion factory, which takes the services from the
 * application's session manager.
 */
package app.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.quavatix.LineSelectionManager
import app.repository.StoreApi
import app.tvi.model.CatalogError
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.welvelia.android.gen8.core.model.Gen8ServiceAccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import org.slf4j.LoggerFactory
import thematic.LiveChannelsDataService
import tvi.service.TviDataService
import app.phone.PhoneNumber

class TviViewModel
internal constructor(
    private val liveChannelsDataService: LiveChannelsDataService,
    private val storeDataService: StoreApi,
    private val tviDataService: TviDataService,
    private val authenticationDataService: LineSelectionManager,
) : ViewModel() {

  // Waits 5 seconds, then always reports true.
  private suspend fun waitBeforeCheck(): Boolean =  delay(5000).run { true }

  fun checkOtp(tviServiceAccessAuthorized: Gen8ServiceAccess.Authorized) = liveData {

      val tviLineDto: PhoneNumber? = tviServiceAccessAuthorized.toLineInfo()

      // If toLineInfo() gives null, one failure is emitted and return@liveData ends the block, so
      // the service is never called.
      if(tviLineDto == null){
          emit(DataResult.Failure(DataError.AppError(CatalogError.GenericError("checkOtp() tviLineDto is null"))))
          return@liveData
      }

    emit(tviDataService.checkOtp(tviLineDto) )
  }

  fun getOptionDetails(tviServiceAccessAuthorized: Gen8ServiceAccess.Authorized, optionId: String) = liveData {
    val acountTviLineInfo = tviServiceAccessAuthorized.toLineInfo()
    if(acountTviLineInfo == null){
      emit(DataResult.Failure(DataError.AppError(CatalogError.GenericError("getOptionDetails() tviLineDto is null"))))
      return@liveData
    }

    emit(  tviDataService.getOptionDetails(lineInfo = acountTviLineInfo, optionId = optionId ) )
  }

  // Gives the first item getStoreDetails yields for storeId, or null when it yields none.
  suspend fun fetchOptions(storeId: String?) =  storeDataService.getStoreDetails(
      storeId
  ).firstOrNull()

  fun subscribeOption(tviServiceAccessAuthorized: Gen8ServiceAccess.Authorized, metaOptionId: String, optionCode: String, otp: String?) =
      liveData(context = Dispatchers.IO) {

          val tviLineDto: PhoneNumber? = tviServiceAccessAuthorized.toLineInfo()
          if(tviLineDto == null){
              emit(DataResult.Failure(DataError.AppError(CatalogError.GenericError("subscribeOption() tviLineDto is null"))))
              return@liveData
          }

          val dataResult = tviDataService.subscribeOption(tviLineDto, metaOptionId, optionCode, otp)
          // Because waitBeforeCheck always answers true, this check adds a five-second pause
          // before the refreshes on success only; failures are emitted at once.
          if (dataResult is DataResult.Success && waitBeforeCheck()) {

              authenticationDataService.refreshActiveAccountData(true)
              liveChannelsDataService.refresh(true)
          }
          // Observers see a success about five seconds late, after both refresh calls have
          // returned.
          emit(dataResult)
      }


  companion object {
    private val LOG = LoggerFactory.getLogger(TviViewModel::class.java)

    internal val factory = object : ViewModelProvider.Factory {
      override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras) =
              (checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]) as BaseApplication).sessionManager.let {
                TviViewModel(it.liveChannelsDataService, it.storeDataService, it.tviDataService, it.lineSelectionManager ) as T
              }
    }
  }
}
