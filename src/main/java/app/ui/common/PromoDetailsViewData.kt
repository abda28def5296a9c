/*
 * Holds promotion details for display and builds the availability sentence from a limit and an
 * optional remaining count, choosing texts by availability kind and purchase mode.
 */
package app.ui.common

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import app.base.LinePlurals
import app.base.ResourceIds
import app.offer.quality.PurchaseMode

data class PromoDetailsViewData
  (
  val title: String?,
  val description: String?,
  val untilDate: Long?,
  val availability: AvailabilityData?,
) {
  sealed class AvailabilityData {
    abstract val max: Int
    abstract val remaining: Int?

    @Composable
    fun getAvailabilityUnitsText(purchaseMode: PurchaseMode?): String {
      // Per-client availability ignores purchaseMode, while global availability picks one of three
      // texts by it.
      @StringRes val text: Int = when (this) {
        is PerClient -> ResourceIds.perClientAvailability
        is Global -> when (purchaseMode) {
          null -> ResourceIds.globalAvailability
          PurchaseMode.PURCHASE -> ResourceIds.globalPurchaseAvailability
          PurchaseMode.RENT -> ResourceIds.globalRentAvailability
        }
      }

      val maxText: String = stringResource(text, max)

      // Remaining text is added only when remaining is below max: with max 5, remaining 2 adds the
      // plural for 2, while remaining 5 or null ends the text with a period instead.
      val remainingText = remaining
        ?.takeIf { it < max }
        ?.let {
          when {
            // Per-client offers and rented global offers share the per-client plural wording.
            this is PerClient || (this is Global && purchaseMode == PurchaseMode.RENT) ->
              pluralStringResource(LinePlurals.remainingPerClient, it, it)
            else ->
              pluralStringResource(LinePlurals.remainingGlobal, it, it)
          }
        }

      return maxText + (remainingText ?: ".")
    }

    data class PerClient(override val max: Int, override val remaining: Int?) : AvailabilityData()

    data class Global(override val max: Int, override val remaining: Int?) : AvailabilityData()
  }
}
