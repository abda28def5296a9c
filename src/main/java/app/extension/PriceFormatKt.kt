/*
 * Formats the Double to two decimals and inserts that text into the price resource.
 */
package app.extension

import android.content.Context
import app.base.ResourceIds

/**
 * Formatte un prix pour l'affichage
 */
fun Double.formatPrice(context: Context): String {
    return String.format(context.resources.getString(ResourceIds.priceFormat), String.format("%.2f", this))
}
