/*
 * Draws an offer as a button with a caller-supplied leading view at the start and its price at the
 * end, always inside Gen8Theme with the dark theme off. The 10dp horizontal padding the button
 * uses as content padding is exposed read-only through OfferWithPriceButtonDefaultPadding.
 */
package app.offers.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme3.Gen8Theme
import gen8.compose.custom.gen8ButtonColors
import gen8.compose.custom.gen8ButtonElevation

private val DEFAULT_PADDING = PaddingValues(horizontal = 10.dp)

val OfferWithPriceButtonDefaultPadding
    get() = DEFAULT_PADDING

@Composable
fun OfferWithPriceButton(
    modifier: Modifier = Modifier,
    leadingView: @Composable () -> Unit,
    priceViewData: Price,
    highlighted: Boolean,
    onClick: () -> Unit
) {
    Gen8Theme(
        darkTheme = false
    ) {
        Button(
            modifier = modifier,
            onClick = onClick,
            shape = RoundedCornerShape(4.dp),
            colors = gen8ButtonColors(),
            elevation = gen8ButtonElevation(),
            contentPadding = OfferWithPriceButtonDefaultPadding
        ) {
            leadingView()
            // The weighted spacer takes all free width in the button's row, pushing PriceView to
            // the trailing edge.
            Spacer(modifier = Modifier.weight(1f))
            PriceView(viewData = priceViewData, showPromo = highlighted)
        }
    }
}
