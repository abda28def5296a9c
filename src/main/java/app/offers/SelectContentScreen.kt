/*
 * Renders a screen of content offers the user picks from, each shown as a clickable card with a
 * picture sized to the image format, an optional promo badge, a title, an offer-type line and a
 * price. The stateful SelectContentScreen gets an OfferSelectionViewModel for the current
 * ViewModelStoreOwner and collects its offers state. It passes that state to the stateless
 * overload, which stacks a title, a subtitle, the offer list and a banner. The list is a single
 * column on compact widths and a two-column grid otherwise. Tapping a card builds a transform over
 * SelectOfferVODNavArgs from that offer's fields and hands it to onSelectContent, so the caller
 * applies it to its own args.
 */
package app.offers

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.window.core.layout.WindowSizeClass
import androidx.window.core.layout.WindowWidthSizeClass
import app.base.ResourceIds
import app.browse.ImageFormat
import app.core.text.creationExtrasOf
import app.navigation.SelectOfferVODNavArgs
import app.offers.model.ContentTitleData
import app.offers.ui.ContentSubTitle
import app.offers.ui.ContentTitle
import app.offers.ui.PriceView
import app.offers.ui.PromoView
import app.offers.ui.priceTextStyle
import com.welvelia.android.gen8.core.app.fip.content.details.model.OfferItemModel
import app.theme3.Gen8ThemeAccess
import gen8.compose.custom.Gen8Card
import coil.compose.AsyncImage
import line.banner.SelectedLineBanner
import coil.request.ImageRequest

@Composable
fun SelectableContentTitle(
    modifier: Modifier = Modifier,
    viewData: ContentTitleData,
) {
    // Nothing is drawn when getShortTitle returns null, and a long title is cut at two lines.
    viewData.getShortTitle()?.let { title ->
        Text(
            text = title,
            style = priceTextStyle,
            modifier = modifier,
            maxLines = 2,
        )
    }
}

/**
 * One offer card: the picture on the left and a text column on the right, with the whole card as
 * the click target.
 */
@Composable
private fun SelectableContentView(
    modifier: Modifier = Modifier,
    displayFormat: ImageFormat,
    data: SelectableContentViewData,
    onSelectContent: (contentOfferArgs: SelectOfferVODNavArgs.() -> SelectOfferVODNavArgs) -> Unit,
) {
    Gen8Card(
        modifier = modifier.clickable {
            // The click does not navigate itself. It only forwards a transform built from this
            // card's data.
            selectContentOffer(onSelectContent, data)
        },
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ContentPicture(
                showPromo = data.priceViewData.isPromo,
                imageUrl = data.getImageUrl,
                displayFormat = displayFormat,
                contentDescription = data.title?.getFullTitle(),
            )
            // weight(1f) gives the text column whatever width the fixed-size picture leaves. Long
            // text then wraps or is cut instead of pushing the picture aside.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 12.dp, end = 2.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                data.title?.let {
                    SelectableContentTitle(viewData = it)
                }
                val context = LocalContext.current
                // The description is computed from the data and context, and is recomputed when
                // either of them changes.
                val offerTypeDescription by remember(data, context) {
                    derivedStateOf {
                        // A null offer-type text falls back to an empty string, so the Text always
                        // gets a non-null value.
                        data.getOfferTypeInformation(context) ?: ""
                    }
                }
                Text(
                    text = offerTypeDescription,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                )
                // The promo flag is ignored here because the badge is already drawn over the
                // picture from the same isPromo value.
                PriceView(
                    viewData = data.priceViewData,
                    showPromo = false,
                )
            }
        }
    }
}

/**
 * Builds a receiver lambda that copies whatever args the caller applies it to. Only groupId,
 * offerType, providerId and contentTitle are replaced with this offer's values, and every other
 * field of the receiver is kept.
 */
private fun selectContentOffer(
    onSelectContent: (contentOfferArgs: SelectOfferVODNavArgs.() -> SelectOfferVODNavArgs) -> Unit,
    offer: SelectableContentViewData,
) {
    val contentOfferArgs: SelectOfferVODNavArgs.() -> SelectOfferVODNavArgs = {
        copy(
            groupId = offer.groupId,
            offerType = offer.offerType,
            providerId = offer.providerId,
            contentTitle = offer.title,
        )
    }
    onSelectContent(contentOfferArgs)
}

/**
 * Sizes keep each aspect ratio. 142 by 80 is about 1.78, close to 16:9. 84 by 126 is 0.667, which
 * is 2:3. 80 by 80 is square. The when has no else branch, so a new ImageFormat value needs a
 * branch here before this compiles.
 */
private fun sizeForDisplayFormat(modifier: Modifier, displayFormat: ImageFormat) =
    when (displayFormat) {
        ImageFormat.FORMAT_16_9 -> modifier.size(
            width = 142.dp,
            height = 80.dp,
        )

        ImageFormat.FORMAT_2_3 -> modifier.size(
            width = 84.dp,
            height = 126.dp,
        )

        ImageFormat.FORMAT_1_1 -> modifier.size(80.dp)
    }

@Composable
private fun ContentPicture(
    modifier: Modifier = Modifier,
    showPromo: Boolean,
    imageUrl: (context: Context) -> String?,
    displayFormat: ImageFormat,
    contentDescription: String?,
) {
    // The box has a fixed size for the format, and the image fills it with FillBounds. A source of
    // a different aspect is stretched to the box rather than cropped.
    Box(
        modifier = sizeForDisplayFormat(modifier, displayFormat),
        contentAlignment = Alignment.TopStart,
    ) {
        val context = LocalContext.current
        // Like the description above, the URL is resolved again only when the context or lambda
        // changes, not on every recomposition.
        val pictureUrl by remember(imageUrl, context) { derivedStateOf { imageUrl(context) } }
        // With a null URL no image is composed, but the box keeps its size, so cards still line
        // up.
        pictureUrl?.let {
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(it)
                    .build(),
                contentDescription = contentDescription,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds,
            )
        }
        // The badge is composed after the image, so it is drawn on top, pinned to the top-right
        // corner with only its bottom-left corner rounded.
        if (showPromo) {
            PromoView(
                modifier = Modifier.align(Alignment.TopEnd),
                shape = RoundedCornerShape(bottomStart = 4.dp),
            )
        }
    }
}

@Composable
private fun LazyContentList(
    modifier: Modifier = Modifier,
    displayFormat: ImageFormat,
    offers: List<SelectableContentViewData>,
    onSelectContent: (contentOfferArgs: SelectOfferVODNavArgs.() -> SelectOfferVODNavArgs) -> Unit,
    windowSizeClass: WindowSizeClass = currentWindowAdaptiveInfo().windowSizeClass,
) {
    // COMPACT width gives one column. Every other width class falls to the two-column grid.
    when (windowSizeClass.windowWidthSizeClass) {
        WindowWidthSizeClass.COMPACT -> {
            LazyColumn(
                modifier = modifier,
                contentPadding = PaddingValues(bottom = 15.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keys are groupId, and they must be unique within offers. A duplicate groupId
                // makes the lazy layout throw.
                items(
                    items = offers,
                    key = { offer -> offer.groupId },
                ) { offer ->
                    SelectableContentView(
                        displayFormat = displayFormat,
                        data = offer,
                        onSelectContent = onSelectContent,
                    )
                }
            }
        }

        else -> {
            // The grid uses the same bottom padding and 12 dp vertical spacing as the column, and
            // adds 12 dp between its two fixed columns.
            LazyVerticalGrid(
                GridCells.Fixed(2),
                modifier = modifier,
                contentPadding = PaddingValues(bottom = 15.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                items(
                    items = offers,
                    key = { offer -> offer.groupId },
                ) { offer ->
                    SelectableContentView(
                        displayFormat = displayFormat,
                        data = offer,
                        onSelectContent = onSelectContent,
                    )
                }
            }
        }
    }
}

@Composable
fun SelectContentScreen(
    modifier: Modifier = Modifier,
    title: ContentTitleData?,
    displayFormat: ImageFormat,
    screenData: ScreenData,
    onSelectContent: (contentOfferArgs: SelectOfferVODNavArgs.() -> SelectOfferVODNavArgs) -> Unit,
) {
    // Only the list is weighted. The title, subtitle and banner take their natural height, and the
    // list scrolls in the space that remains.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(
                horizontal = Gen8ThemeAccess.dimens.horizontalMargin,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // With a null title the header is skipped, and the subtitle moves to the top.
        title?.let { titleData ->
            ContentTitle(
                modifier = Modifier
                    .padding(
                        top = 10.dp,
                        bottom = 18.dp,
                    )
                    .fillMaxWidth(),
                contentTitleData = titleData,
            )
        }
        ContentSubTitle(
            modifier = Modifier
                .padding(bottom = 12.dp)
                .fillMaxWidth(),
            subTitle = stringResource(id = ResourceIds.selectContentSubtitle),
        )
        // weight(1f) keeps the banner below visible however many offers there are. Without it the
        // list could take all the height.
        LazyContentList(
            modifier = Modifier.weight(1f),
            displayFormat = displayFormat,
            offers = screenData.list,
            onSelectContent = onSelectContent,
        )
        // The banner is the last child, so it stays under the list at the bottom of the column.
        SelectedLineBanner()
    }
}

/**
 * Stateful entry point. It turns a raw offer list and parameters into ScreenData through the view
 * model, then delegates the layout to the overload above.
 */
@Composable
fun SelectContentScreen(
    modifier: Modifier = Modifier,
    offers: List<OfferItemModel>,
    title: ContentTitleData?,
    displayFormat: ImageFormat,
    params: OfferSelectionViewModel.Parameters,
    onSelectContent: (contentOfferArgs: SelectOfferVODNavArgs.() -> SelectOfferVODNavArgs) -> Unit,
) {
    val factory = OfferSelectionViewModel.factory
    // Fails with an IllegalStateException carrying this message when no ViewModelStoreOwner is in
    // scope.
    val owner = checkNotNull(LocalViewModelStoreOwner.current) { "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner" }
    // The parameters travel as creation extras, which the factory can read when it builds the view
    // model. For the same owner, viewModel returns the existing instance, so extras passed on
    // later compositions are not used to create a new one.
    val screenParams = creationExtrasOf(params = params, owner = owner)
    val offerViewModel: OfferSelectionViewModel =
        viewModel(viewModelStoreOwner = owner, factory = factory, extras = screenParams)
    // Each new value from the offers state recomposes the screen with the new ScreenData.
    val screenData by offerViewModel.offers.collectAsState()
    SelectContentScreen(
        modifier = modifier,
        title = title,
        displayFormat = displayFormat,
        screenData = screenData,
        onSelectContent = onSelectContent,
    )
    // Runs on first composition and again whenever offers changes by equality. A change cancels
    // the running effect before the new one starts.
    LaunchedEffect(key1 = offers) {
        offerViewModel.refreshOffers(offers)
    }
}
