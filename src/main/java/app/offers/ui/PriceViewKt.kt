/*
 * Turns lists of offers into one Price value and draws it with Compose. selectPriceData prefers HD
 * offers, and combinePriceData folds each offer's offerPriceData, starting from EmptyPrice,
 * through combineWith. PriceView then picks a private composable by Price subtype. Each of these
 * caches its formatted amounts with remember and uses the shared priceTextStyle or
 * promoCatalogPriceTextStyle getters.
 */
package app.offers.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.base.ResourceIds
import pricing.PriceFormatter.formatPrice
import app.offers.ui.Price.CatalogPrice
import app.offers.ui.Price.EmptyPrice
import app.offers.ui.Price.MinimumPrice
import app.offers.ui.Price.PromoPrice
import app.theme3.AppFonts
import app.theme3.Gen8ThemeAccess
import com.welvelia.android.gen8.core.app.fip.content.details.model.OfferItemModel

/**
 * Default size for PriceView and both text styles. Every Text here also passes fontSize
 * explicitly, and that argument takes precedence over the style's size.
 */
private val fontSize = 15.sp

@Composable
private fun CatalogPriceView(modifier: Modifier = Modifier, viewData: CatalogPrice, fontSize: TextUnit) {
    val context = LocalContext.current
    // Keyed only on viewData.value, so the amount is reformatted only when that value changes.
    val amountString = remember(viewData.value) { formatPrice(viewData.value, context) }

    Text(
        text = amountString,
        modifier = modifier,
        fontSize = fontSize,
        style = priceTextStyle
    )
}

@Composable
private fun MinimumPriceView(modifier: Modifier = Modifier, viewData: MinimumPrice, showPromo: Boolean, fontSize: TextUnit) {
    val context = LocalContext.current
    val amountString = remember(viewData.value) {
        formatPrice(viewData.value, context)
    }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The badge needs both conditions: the offer's hasPromo flag and the caller's showPromo.
        // If showPromo is false, the badge stays hidden even for a promoted offer.
        if (viewData.hasPromo && showPromo) {
            PromoView()
        }
        // The localized prefix and the formatted amount are joined with a single space.
        Text(text = stringResource(ResourceIds.minimum_price_prefix) + " " + amountString, fontSize = fontSize, style = priceTextStyle)
    }
}

@Composable
fun PriceView(modifier: Modifier = Modifier, viewData: Price, showPromo: Boolean, fontSize: TextUnit = app.offers.ui.fontSize) {
    // EmptyPrice emits nothing, so the modifier is not applied and no space is taken.
    when (viewData) {
        is EmptyPrice -> Unit
        is CatalogPrice -> CatalogPriceView(modifier, viewData, fontSize)
        is MinimumPrice -> MinimumPriceView(modifier, viewData, showPromo, fontSize)
        is PromoPrice -> PromoPriceView(modifier, viewData, showPromo, fontSize)
    }
}

@Composable
private fun PromoPriceView(modifier: Modifier, viewData: PromoPrice, showPromo: Boolean, fontSize: TextUnit) {
    val context = LocalContext.current
    val amountString = remember(viewData.value) { formatPrice(viewData.value, context) }
    // Cached separately so that a change to only one of the two prices reformats only that string.
    val catalogPriceString = remember(viewData.catalogPrice) { formatPrice(viewData.catalogPrice, context) }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Unlike MinimumPriceView, only showPromo is checked, because a PromoPrice already implies
        // an active promotion.
        if (showPromo) {
            PromoView()
        }
        // The old catalog price comes first with a strike-through style, followed by the current
        // price.
        Text(
            text = catalogPriceString,
            fontSize = fontSize,
            style = promoCatalogPriceTextStyle
        )
        Text(
            text = amountString,
            fontSize = fontSize,
            style = priceTextStyle
        )
    }
}

// HD offers take precedence; all offers are used only when there is no HD offer
fun List<OfferItemModel>.selectPriceData(): Price {
    // takeIf turns an empty HD list into null, so the elvis below falls back to all offers. An
    // empty receiver ends up as EmptyPrice.
    val selectedOffer = this
        .filter { it.isHdDefinition }
        .takeIf { it.isNotEmpty() }
        ?.let { it.combinePriceData() }
    return selectedOffer ?: combinePriceData()
}

val priceTextStyle: TextStyle
    @Composable
    @ReadOnlyComposable
    get() = TextStyle(
        color = MaterialTheme.colorScheme.primary,
        fontSize = fontSize,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.fontFamily,
    )

fun OfferItemModel.offerPriceData(): Price {
    val promotion = promotion
    // Checked against the clock at call time, so a promotion that expires later is not noticed
    // until this runs again.
    val isPromotionValid = promotion != null && promotion.endDate > System.currentTimeMillis()
    // With catalogPrice 10 and currentPrice 8, a live promotion gives PromoPrice(8, 10). An
    // expired promotion gives CatalogPrice(10), and the current price is dropped.
    val useCatalogPrice = catalogPrice == currentPrice || !isPromotionValid
    return when {
        useCatalogPrice -> CatalogPrice(catalogPrice)
        else -> PromoPrice(currentPrice, catalogPrice)
    }
}

fun List<OfferItemModel>.combinePriceData(): Price {
    // The fold starts from EmptyPrice, so an empty list returns EmptyPrice. Offers are combined in
    // list order.
    var data: Price = EmptyPrice

    forEach {
        val otherData = it.offerPriceData()
        data = data.combineWith(otherData)
    }

    return data
}

/**
 * Strike-through in the theme's promoStrikeoutPrice color. No fontWeight is set, unlike
 * priceTextStyle.
 */
val promoCatalogPriceTextStyle: TextStyle
    @Composable
    get() = TextStyle(
        color = Gen8ThemeAccess.colors.promoStrikeoutPrice,
        fontSize = fontSize,
        fontFamily = AppFonts.fontFamily,
        textDecoration = TextDecoration.LineThrough,
    )
