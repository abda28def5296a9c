/*
 * Builds the provider step from SelectProviderViewModel and the offers passed in; the model is
 * created for the current ViewModelStoreOwner with the parameters as creation extras. The offers
 * reach the model through submitOffers in an effect. The model's uiState then supplies the
 * provider rows, each a price button whose tap returns the provider id to the caller. The title
 * row appears only when content details are given.
 */
package selectprovider

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.core.text.creationExtrasOf
import app.offers.model.ContentTitleData
import app.offers.ui.ContentTitle
import app.offers.ui.OfferWithPriceButton
import app.offers.ui.ProviderView
import app.theme3.Gen8ThemeAccess
import com.welvelia.android.gen8.core.app.fip.content.details.model.OfferItemModel
import provider.SelectProviderLambdas
import provider.SelectProviderViewModel

/**
 * The provider step of renting or buying a VOD: the content's title, then one button per provider
 * of the chosen offers with its price, cheapest first. A tap hands the provider's id on.
 */
@Composable
fun SelectProviderRoute(
    params: SelectProviderViewModel.Parameters,
    offers: List<OfferItemModel>,
    contentDetails: ContentTitleData?,
    onProviderSelected: (providerId: String) -> Unit,
) {
    // Throws IllegalStateException when composed outside any ViewModelStoreOwner, since the model
    // and its extras both need one.
    val owner = checkNotNull(LocalViewModelStoreOwner.current) { "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner" }
    // Because the same owner scopes the model and goes into the extras, an owner holds one model,
    // and params take effect only when it is first created.
    val viewModel: SelectProviderViewModel = viewModel(
        viewModelStoreOwner = owner,
        factory = SelectProviderViewModel.factory,
        extras = creationExtrasOf(params, owner),
    )
    val screenData by viewModel.uiState.collectAsState()

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = Gen8ThemeAccess.dimens.horizontalMargin),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        contentDetails?.let { title ->
            item {
                ContentTitle(
                    modifier = Modifier
                        .padding(vertical = 10.dp)
                        .fillMaxWidth(),
                    contentTitleData = title,
                )
            }
        }
        // A fixed item from SelectProviderLambdas sits between the title and the provider rows.
        item(content = SelectProviderLambdas.composableLambda)
        // Rows are keyed by provider id, so ids must be unique for LazyColumn to accept them.
        items(screenData.providers, key = { it.providerViewData.id }) { provider ->
            OfferWithPriceButton(
                leadingView = { ProviderView(viewData = provider.providerViewData, height = 32.dp) },
                priceViewData = provider.priceViewData,
                highlighted = true,
                onClick = { onProviderSelected(provider.providerViewData.id) },
            )
        }
    }

    // Keyed on the offers, this submits again whenever an unequal list arrives; until then the
    // rows come from the model's initial state.
    LaunchedEffect(offers) {
        viewModel.submitOffers(offers)
    }
}
