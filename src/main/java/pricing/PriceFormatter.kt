package pricing

import android.content.Context

/**
 * Amounts of the TV options as shown: two decimals in the default locale, e.g. 2.5 gives "2.50";
 * the callers' formats add the currency.
 */
object PriceFormatter {

    fun formatPrice(price: Double, context: Context): String = String.format("%.2f", price)
}
