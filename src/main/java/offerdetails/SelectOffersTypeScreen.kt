/*
 * Shows a screen with two priced buttons, purchase and rent, and reports the chosen PurchaseMode
 * to the caller. The first overload gets an OfferDetailsViewModel from the current
 * ViewModelStoreOwner, collects its uiState and hands it to the second overload, which only draws
 * what it is given. Offers go into the view model through updateOffers, and prices come back as
 * SelectOffersTypeScreenData through uiState.
 */
package offerdetails

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.core.text.creationExtrasOf
import app.offer.quality.PurchaseMode
import app.offers.model.ContentTitleData
import app.offers.ui.ContentTitle
import app.offers.ui.OfferWithPriceButton
import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource
import app.base.ResourceIds
import com.welvelia.android.gen8.core.app.fip.content.details.model.OfferItemModel
import app.theme3.Gen8ThemeAccess
import line.banner.SelectedLineBanner

@Composable
fun SelectOffersTypeScreen(
    modifier: Modifier = Modifier,
    offers: List<OfferItemModel>,
    contentTitle: ContentTitleData?,
    viewModelParameters: OfferDetailsViewModel.Parameters,
    onSelectOffersType: (PurchaseMode) -> Unit
) {
    // Fails fast when no owner is in the composition, so this overload must be hosted under
    // something that provides one.
    val viewModelStoreOwner = LocalViewModelStoreOwner.current
        ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
    // viewModel returns the existing instance for this owner when there is one, so the factory and
    // the extras built from viewModelParameters only take effect on first creation.
    val vm: OfferDetailsViewModel = viewModel(
        viewModelStoreOwner = viewModelStoreOwner,
        factory = OfferDetailsViewModel.getFactory(),
        extras = creationExtrasOf(
            viewModelParameters,
            viewModelStoreOwner
        )
    )
    // Each new uiState value recomposes the screen below with fresh prices.
    val screenData by vm.uiState.collectAsState()

    SelectOffersTypeScreen(
        modifier,
        contentTitle = contentTitle,
        screenData = screenData,
        onSelectOffersType = onSelectOffersType,
    )

    // Keyed on offers, so the update runs on first composition and again only when the list
    // changes by equality. The first frame draws whatever uiState held before this call.
    LaunchedEffect(offers) {
        vm.updateOffers(offers)
    }
}

@Composable
fun SelectOffersTypeScreen(
    modifier: Modifier = Modifier,
    contentTitle: ContentTitleData?,
    screenData: SelectOffersTypeScreenData,
    onSelectOffersType: (PurchaseMode) -> Unit
) {
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // With no title the buttons start at the top of the column.
        if (contentTitle != null) {
            // The two paddings add up: 10dp above and below, plus the theme's horizontal margin on
            // each side.
            val contentTitleModifier = Modifier
                .padding(horizontal = 0.dp, vertical = 10.dp)
                .padding(
                    horizontal = Gen8ThemeAccess.dimens.horizontalMargin,
                    vertical = 0.dp
                )
                .fillMaxWidth()
            ContentTitle(
                modifier = contentTitleModifier,
                contentTitleData = contentTitle
            )
        }
        val buttonModifier = Modifier.padding(
            horizontal = Gen8ThemeAccess.dimens.horizontalMargin,
            vertical = 0.dp
        )
        OfferWithPriceButton(
            modifier = buttonModifier,
            leadingView = { Text(stringResource(ResourceIds.offer_label_purchase)) },
            priceViewData = screenData.purchasePriceViewData,
            highlighted = true,
            onClick = { onSelectOffersType(PurchaseMode.PURCHASE) }
        )
        val buttonClickModifier = Modifier.padding(
            horizontal = Gen8ThemeAccess.dimens.horizontalMargin,
            vertical = 0.dp
        )
        OfferWithPriceButton(
            modifier = buttonClickModifier,
            leadingView = { Text(stringResource(ResourceIds.offer_label_rent)) },
            priceViewData = screenData.rentPriceViewData,
            highlighted = true,
            onClick = { onSelectOffersType(PurchaseMode.RENT) }
        )
        // The weight takes up the leftover height of the full-size column, which pins the banner
        // to the bottom.
        Spacer(modifier = Modifier.weight(1f))
        SelectedLineBanner()
    }
}
