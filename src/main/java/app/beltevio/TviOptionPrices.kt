/*
 * Turns the price of a TviOption, which is a Recurrent, Immediate or Ponctual TviPrice, into
 * display strings built from PriceFormatter and string resources, and picks the cheapest option of
 * a TviMetaOption. formatPriceLabel, formatPriceText and formatPriceDetail branch on the same
 * price kind and discount fields, so for one option they give the undiscounted price, the main
 * price and a detail line. The functions hold no state and use the Context only for resources.
 */
package app.beltevio

import android.content.Context
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviOption
import com.dalrera.android.tv.tvi.model.TviPrice

/**
 * Object that provides formatted price texts
 */
internal object TviOptionPrices {

    internal fun getNameIfEnabled(tviOption: TviOption, enabled: Boolean): String? {
        return if (enabled) tviOption.label else null
    }

    /**
     * Returns the undiscounted price only when a discount exists. For Recurrent only a permanent
     * discount counts, and the price is wrapped in priceFormat. Immediate and Ponctual give the
     * bare formatted price. Without a discount, or for any other price kind, the result is null.
     */
    internal fun formatPriceLabel(context: Context, tviOption: TviOption): String? {
        return when (val price = tviOption.price) {
            is TviPrice.Recurrent -> if (price.permanentDiscountedPrice != null)
                context.getString(options.R.string.priceFormat, pricing.PriceFormatter.formatPrice(price.price, context))
            else null
            is TviPrice.Immediate -> if (price.discountedPrice != null)
                pricing.PriceFormatter.formatPrice(price.price, context)
            else null
            is TviPrice.Ponctual -> if (price.discountedPrice != null)
                pricing.PriceFormatter.formatPrice(price.price, context)
            else null
            else -> null
        }
    }

    /**
     * Immediate and Ponctual show the discounted price when there is one, else the base price;
     * price kinds not matched here give an empty string.
     */
    internal fun formatPriceText(context: Context, tviOption: TviOption): String? {
        return when (val price = tviOption.price) {
            is TviPrice.Recurrent -> {
                // A temporary discount takes precedence over a permanent one. Example: temporary
                // 0.0 for 3 months gives monthsFormat with 3; temporary 4.99 for 6 months gives
                // priceFormat with 4.99.
                if (price.temporaryDiscountedPrice != null) {
                    // A one-month offer shows the price that follows it, the permanent discounted
                    // price if present, else the base price; the one-month amount itself comes
                    // from formatPriceDetail through oneMonthFormat.
                    if (price.temporaryDiscountedPriceDurationInMonth == 1) {
                        if (price.temporaryDiscountedPrice == 0.0) {
                            context.getString(options.R.string.freeText)
                        } else {
                            val formattedPrice = if (price.permanentDiscountedPrice == null) // if we don't have to display permanent price, we display the real normal price
                                pricing.PriceFormatter.formatPrice(price.price, context)
                            else
                                pricing.PriceFormatter.formatPrice(price.permanentDiscountedPrice, context)
                                        ?: pricing.PriceFormatter.formatPrice(price.price, context)
                            context.getString(options.R.string.priceFormat, formattedPrice)
                        }
                    } else {
                        if (price.temporaryDiscountedPrice == 0.0) {
                            context.getString(options.R.string.monthsFormat, price.temporaryDiscountedPriceDurationInMonth)
                        } else {
                            context.getString(options.R.string.priceFormat, pricing.PriceFormatter.formatPrice(price.temporaryDiscountedPrice!!, context))
                        }
                    }
                } else if (price.permanentDiscountedPrice != null) {
                    context.getString(options.R.string.priceFormat, pricing.PriceFormatter.formatPrice(price.permanentDiscountedPrice, context))
                } else {
                    context.getString(options.R.string.priceFormat, pricing.PriceFormatter.formatPrice(price.price, context))
                }
            }
            is TviPrice.Immediate -> {
                // If PriceFormatter returns null for the discounted price, the base price is
                // formatted instead; Ponctual below follows the same rule.
                val price = if (price.discountedPrice != null) {
                    pricing.PriceFormatter.formatPrice(price.discountedPrice, context) ?: pricing.PriceFormatter.formatPrice(price.price, context)
                } else {
                    pricing.PriceFormatter.formatPrice(price.price, context)
                }
                price
            }
            is TviPrice.Ponctual -> {
                if (price.discountedPrice != null) pricing.PriceFormatter.formatPrice(price.discountedPrice, context)
                        ?: pricing.PriceFormatter.formatPrice(price.price, context)
                   else
                        pricing.PriceFormatter.formatPrice(price.price, context)
            }            
            else -> {
                ""
            }
        } 
    }

    /**
     * Gives a detail line only for a Recurrent temporary discount; without one the result is null,
     * and the other kinds give an empty string.
     */
    internal fun formatPriceDetail(context: Context, tviOption: TviOption): String? {
        return when (val price = tviOption.price) {
            is TviPrice.Recurrent -> {
                if (price.temporaryDiscountedPrice != null) {
                    // A free period ignores its duration here and states the price paid
                    // afterwards. Example: temporary 0.0 for 3 months with a base of 19.99 and no
                    // permanent discount gives discountedFormat with 19.99, next to monthsFormat
                    // with 3 from formatPriceText.
                    if (price.temporaryDiscountedPrice == 0.0) {
                        val formattedPrice = if (price.permanentDiscountedPrice == null) // if we don't have to display permanent price, we display the real normal price
                            pricing.PriceFormatter.formatPrice(price.price, context)
                        else
                            pricing.PriceFormatter.formatPrice(price.permanentDiscountedPrice, context)
                                    ?: pricing.PriceFormatter.formatPrice(price.price, context)
                        context.getString(options.R.string.discountedFormat, formattedPrice)
                    } else {
                        // Example: temporary 4.99 for exactly 1 month gives oneMonthFormat with
                        // 4.99; for 6 months it gives monthsThenPriceFormat with 6 and the price
                        // that follows.
                        if (price.temporaryDiscountedPriceDurationInMonth == 1) {
                            context.getString(options.R.string.oneMonthFormat, pricing.PriceFormatter.formatPrice(price.temporaryDiscountedPrice, context))
                        } else {
                            val formattedPrice = if (price.permanentDiscountedPrice == null) // if we don't have to display permanent price, we display the real normal price
                                pricing.PriceFormatter.formatPrice(price.price, context)
                            else
                                pricing.PriceFormatter.formatPrice(price.permanentDiscountedPrice, context)
                                        ?: pricing.PriceFormatter.formatPrice(price.price, context)
                            context.getString(options.R.string.monthsThenPriceFormat, price.temporaryDiscountedPriceDurationInMonth, formattedPrice)
                        }
                    }
                } else {
                    null
                }
            }
            is TviPrice.Immediate -> ""
            is TviPrice.Ponctual -> ""
            else -> ""
        }
    }

    /**
     * This method will find the cheapest option for the provided TviMetaOption
     */
    internal fun cheapestOption(tviMetaOption: TviMetaOption): TviOption {
        // Needs at least one option, because an empty list skips the loop and reaches options[0].
        // A single option is returned without reading its price.
        return if (tviMetaOption.options.size == 1) {
            tviMetaOption.options[0]
        } else {

            var cheapestTviOption: TviOption? = null
            var cheapestPrice: Double? = null

            for (tviOption in tviMetaOption.options) {
                if (cheapestTviOption == null || cheapestPrice == null) {
                    cheapestTviOption = tviOption
                    cheapestPrice = tviOption.price.effectivePrice
                } else {
                    val price = tviOption.price.effectivePrice
                    // The strict comparison keeps the earliest option on ties. Example: effective
                    // prices 9.99, 4.99, 4.99 return the second option.
                    if (cheapestPrice > price) {
                        cheapestTviOption = tviOption
                        cheapestPrice = price
                    }
                }
            }

            cheapestTviOption ?: tviMetaOption.options[0]
        }
    }

    /**
     * This method return true if the TviOption has a discounted price
     */
    internal fun hasPrice(tviOption: TviOption): Boolean {
        // For Recurrent only the temporary discount is checked, so a price with just a permanent
        // discount returns false; unmatched kinds also return false.
        return when (tviOption.price) {
            is TviPrice.Recurrent -> (tviOption.price as TviPrice.Recurrent).temporaryDiscountedPrice != null
            is TviPrice.Immediate -> (tviOption.price as TviPrice.Immediate).discountedPrice != null
            is TviPrice.Ponctual ->  (tviOption.price as TviPrice.Ponctual).discountedPrice != null
            else -> false
        }
    }
}
