/*
 * Renders a catalog of TV options in Compose, either as horizontal rails or, once a sub-category
 * is picked, as a grid of that sub-category's meta options. CatalogScreen owns the view model,
 * reloads the catalog on every resume and opens a TviOptionFragment when a card is tapped.
 * CatalogView chooses what to show from the CatalogState, and the rail, grid and card composables
 * below it take their card widths and column counts from the Dp extensions at the end. The
 * selected category lives in the view model, so the top bar, the system back button and
 * sub-category cards all change it through selectCategory.
 */
package catalog

import app.core.AnalyticsEvents
import androidx.activity.compose.BackHandler
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import line.banner.SelectedLineBanner
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviSubCategory
import com.welvelia.android.gen8.core.model.Gen8ServiceAccess
import gen8.compose.custom.Gen8Card
import gen8.compose.custom.LoadingIndicator
import app.ui.common.topBarWithActions
import app.ui.common.showErrorView
import app.ui.common.RailHeaderView
import coil.request.ImageRequest
import coil.compose.AsyncImage
import app.browse.ErrorMessage
import app.browse.TileSize
import app.browse.TopAppBarState
import app.tv.subscribe.TviOptionFragment
import app.beltevio.TviOptionPrices
import resources.R
import app.theme3.Gen8ThemeAccess
import app.theme3.Spacing
import app.extension.ImageUtils.appendImageSize
import app.extension.navigateIfNotCurrent
import java.util.Locale

/**
 * Entry composable for the catalog route; the hosting context must be an AppCompatActivity because
 * its fragment manager is used to show the option dialog.
 */
@Composable
fun CatalogScreen(
    modifier: Modifier = Modifier,
    screenType: TopAppBarState,
    goToLive: (Gen8ServiceAccess.Authorized, TviMetaOption) -> Unit,
    goToStore: (TviMetaOption) -> Unit
) {
    val viewModel: CatalogViewModel = viewModel(factory = CatalogViewModel.FACTORY)
    // Collected as delegated state, so lambdas that read uiState see its value when they run, not
    // the value from when they were created.
    val uiState by viewModel.uiState.collectAsState()

    // System components
    val context = LocalContext.current
    val fragmentManager = (LocalContext.current as AppCompatActivity).supportFragmentManager

    // Analytics
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the view is tracked once each time this composable enters composition,
        // not on every recomposition or resume.
        AnalyticsEvents.trackView(context.getString(R.string.analytics_catalog_screen))
    }

    val owner = LocalLifecycleOwner.current
    // Keyed on the owner, so a new lifecycle owner drops the old observer and registers a fresh
    // one.
    DisposableEffect(owner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Adding an observer to a lifecycle that is already resumed still delivers
                // ON_RESUME, so this handler also does the first load, and it reloads each time
                // the screen comes back to the foreground.
                Lifecycle.Event.ON_RESUME -> viewModel.loadCatalog(context)
                else -> Unit
            }
        }

        owner.lifecycle.addObserver(observer)

        onDispose {
            // Removing the observer on dispose stops a screen that has left composition from
            // triggering further loads.
            owner.lifecycle.removeObserver(observer)
        }
    }

    Column {
        // Screens built without a top bar skip this block and get only the content below.
        if (screenType is TopAppBarState.WithTopAppBar) {
            if (uiState is CatalogState.HasCatalog) {
                // When no category is selected the title falls back to the generic catalog title.
                val category = (uiState as CatalogState.HasCatalog).currentCategory
                val title = category?.label ?: stringResource(id = R.string.catalog_title)

                topBarWithActions(
                    title,
                    {
                        // Top-bar back first leaves the selected category and only leaves the
                        // screen when the whole catalog is already showing, which matches the
                        // system back handling in CatalogView.
                        if ((uiState as CatalogState.HasCatalog).currentCategory == null) {
                            screenType.onBackClick()
                        } else {
                            viewModel.selectCategory(null)
                        }
                    },
                    Modifier.statusBarsPadding()
                )
            } else {
                // While loading or on error there is no category to clear, so back always leaves
                // the screen.
                topBarWithActions(
                    stringResource(id = R.string.catalog_title),
                    { screenType.onBackClick() },
                    Modifier.statusBarsPadding()
                )
            }
        }

        // maxWidth from the constraints is passed as edgePadding and drives every card width and
        // grid column count below.
        BoxWithConstraints(modifier.fillMaxHeight()) {
            CatalogView(
                uiState = uiState,
                edgePadding = maxWidth,
                onUpdateCurrentCategory = { viewModel.selectCategory(it) },
                onRetryClick = { viewModel.loadCatalog(context) },
                onMetaOptionClick = { tviServiceAccessAuthorized, metaOption ->
                    TviOptionFragment.newInstance(tviServiceAccessAuthorized, metaOption).apply {
                        // The listener connects the dialog's actions back to the navigation
                        // callbacks and captures the tapped metaOption for them.
                        setActionListener(object : TviOptionFragment.ActionListener {
                            override fun onGoToLive(serviceAccess: Gen8ServiceAccess.Authorized) {
                                goToLive(serviceAccess, metaOption)
                            }

                            override fun onGoToStore() {
                                goToStore(metaOption)
                            }

                            override fun onSubscriptionChanged() {
                                // A subscription change can alter the options and prices shown, so
                                // the whole catalog is fetched again.
                                viewModel.loadCatalog(context)
                            }
                        })
                    }.show(fragmentManager, "CatalogScreen")
                }
            )
        }
    }
}

/**
 * Stateless view of the catalog: it receives the state and reports category changes, retries and
 * option taps through callbacks.
 */
@Composable
internal fun CatalogView(
    uiState: CatalogState,
    edgePadding: Dp,
    onUpdateCurrentCategory: (TviSubCategory?) -> Unit,
    onRetryClick: () -> Unit,
    onMetaOptionClick: (Gen8ServiceAccess.Authorized, TviMetaOption) -> Unit,
    modifier: Modifier = Modifier
) {
    // Hoisted here instead of inside CatalogShopView, so the rail list keeps its scroll position
    // while a sub-category grid replaces it and after returning.
    val catalogListState = rememberLazyListState()

    // Should the system back button be consumed and instead go back to the whole catalog locally?
    val consumeSystemBack = uiState is CatalogState.HasCatalog && uiState.currentCategory != null

    if (consumeSystemBack) {
        // The handler exists only while a category is selected; otherwise system back goes on to
        // the normal navigation handling.
        BackHandler { onUpdateCurrentCategory(null) }
    }

    // Each branch takes weight(1f), so the content fills the height left over and the line banner
    // stays at the bottom.
    Column(modifier = modifier.fillMaxSize()) {
        when (uiState) {
            is CatalogState.Loading -> {
                LoadingIndicator(
                    modifier = Modifier.weight(1f)
                )
            }
            is CatalogState.NoCatalog -> {
                NoCatalogShopView(
                    modifier = Modifier.weight(1f),
                    errorMessage = uiState.errorMessage,
                    onRetryClick = onRetryClick
                )
            }
            is CatalogState.HasCatalog -> {
                val currentCategory = uiState.currentCategory

                // A selected category shows its meta options, otherwise the whole catalog is shown
                if (currentCategory != null) {
                    SubCategoryView(
                        modifier = Modifier.weight(1f),
                        subCategory = currentCategory,
                        edgePadding = edgePadding
                    ) { metaOption ->
                        onMetaOptionClick(uiState.tviServiceAccessAuthorized, metaOption)
                    }
                } else {
                    CatalogShopView(
                        modifier = Modifier.weight(1f),
                        state = catalogListState,
                        catalog = uiState.catalog,
                        edgePadding = edgePadding,
                        onMetaOptionClick = {
                            onMetaOptionClick(uiState.tviServiceAccessAuthorized, it)
                        },
                        onSubCategoryClick = { onUpdateCurrentCategory(it) }
                    )
                }
            }
        }

        SelectedLineBanner()
    }
}

@Composable
internal fun NoCatalogShopView(
    modifier: Modifier = Modifier,
    errorMessage: ErrorMessage,
    onRetryClick: () -> Unit
) {
    // The error message decides both the text resource and whether a retry button is offered.
    showErrorView(errorMessage.messageId, onRetryClick, modifier, errorMessage.showRetryButton)
}

@Composable
internal fun CatalogShopView(
    modifier: Modifier = Modifier,
    state: LazyListState,
    catalog: Catalog,
    edgePadding: Dp,
    onMetaOptionClick: (TviMetaOption) -> Unit,
    onSubCategoryClick: (TviSubCategory) -> Unit
) {
    // Vertical list of rails; the bottom padding keeps the last rail clear of whatever sits under
    // the list.
    LazyColumn(
        modifier = modifier,
        state = state,
        contentPadding = PaddingValues(bottom = Spacing.largeSpacing)
    ) {
        items(
            count = catalog.rails.size,
            key = { catalog.rails[it].code }
        ) { index ->
            CatalogRailView(
                rail = catalog.rails[index],
                edgePadding = edgePadding,
                onMetaOptionClick = onMetaOptionClick,
                onSubCategoryClick = onSubCategoryClick
            )
        }
    }
}

@Composable
internal fun CatalogRailView(
    modifier: Modifier = Modifier,
    rail: Catalog.Rail,
    edgePadding: Dp,
    onMetaOptionClick: (TviMetaOption) -> Unit,
    onSubCategoryClick: (TviSubCategory) -> Unit
) {
    // Remembered inside each rail item, so each rail scrolls on its own and the state is dropped
    // when the rail leaves composition.
    val listState = rememberLazyListState()

    Column(modifier = modifier) {
        val title = rail.label
        RailHeaderView(title, false, false, { })

        // Both widths come from the same available width; only the number of cards per row differs
        // between option rails and sub-category rails.
        val itemWidthMeta = edgePadding.computeMetaOptionItemWidth()
        val itemWidthSub = edgePadding.computeSubCategoryItemWidth()
        LazyRow(
            state = listState,
            contentPadding = PaddingValues(horizontal = Gen8ThemeAccess.dimens.horizontalMargin),
            horizontalArrangement = Arrangement.spacedBy(Gen8ThemeAccess.dimens.itemSpacing)
        ) {
            // A rail holds either meta options or sub-categories, so one LazyRow serves both kinds
            // and switches only its item content.
            when (rail) {
                is Catalog.Rail.MetaOptionRail -> items(
                    items = rail.metaOptions,
                    key = { metaOption -> metaOption.id }
                ) { metaOption ->
                    MetaOptionItemView(
                        modifier = Modifier.width(itemWidthMeta),
                        metaOption = metaOption,
                        onClick = { onMetaOptionClick(metaOption) }
                    )
                }
                is Catalog.Rail.SubCategoryRail -> items(
                    items = rail.subCategories,
                    key = { subCategory -> subCategory.code }
                ) { subCategory ->
                    Gen8Card(modifier = Modifier.width(itemWidthSub)) {
                        Text(
                            text = subCategory.label,
                            modifier = Modifier
                                .clickable { onSubCategoryClick(subCategory) }
                                .padding(Spacing.smallSpacing),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(Spacing.largeSpacing))
    }
}

@Composable
internal fun SubCategoryView(
    modifier: Modifier = Modifier,
    subCategory: TviSubCategory,
    edgePadding: Dp,
    onMetaOptionClick: (TviMetaOption) -> Unit
) {
    // The column count changes only when the available width crosses a breakpoint, and the
    // remember key rebuilds it when the width changes.
    val columnCount by remember(edgePadding) { derivedStateOf { edgePadding.computeMetaOptionColumnCount } }

    val contentPadding = PaddingValues(Gen8ThemeAccess.dimens.horizontalMargin, Gen8ThemeAccess.dimens.verticalMargin)

    LazyVerticalGrid(
        columns = GridCells.Fixed(columnCount),
        modifier = modifier,
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(Gen8ThemeAccess.dimens.itemSpacing),
        horizontalArrangement = Arrangement.spacedBy(Gen8ThemeAccess.dimens.itemSpacing)
    ) {
        items(
            count = subCategory.metaOptions.size,
            key = { "$it-${subCategory.metaOptions[it].id}" }
        ) { index ->
            MetaOptionItemView(
                metaOption = subCategory.metaOptions[index],
                onClick = { onMetaOptionClick(subCategory.metaOptions[index]) }
            )
        }
    }
}

/**
 * Card for one meta option: the image, a badge shown when hasPrice(deal) is true, the name and the
 * price lines, all taken from the option's cheapest deal.
 */
@Composable
internal fun MetaOptionItemView(
    modifier: Modifier = Modifier,
    metaOption: TviMetaOption,
    onClick: () -> Unit
) {
    val context = LocalContext.current
    // Every label below is derived from this one deal, so the card shows the price of the cheapest
    // option, not of each option.
    val deal = TviOptionPrices.cheapestOption(metaOption)
    val label = TviOptionPrices.getNameIfEnabled(deal, metaOption.retainable)
    val initialPriceLabel = TviOptionPrices.formatPriceLabel(LocalContext.current, deal)
    // A missing current price becomes an empty string so the price Text is always laid out and the
    // struck-through price still has a baseline to align with.
    val currentPriceLabel = TviOptionPrices.formatPriceText(LocalContext.current, deal) ?: ""
    val promotionLabel = TviOptionPrices.formatPriceDetail(LocalContext.current, deal)

    Gen8Card(
        modifier = modifier
            .aspectRatio(.85f)
    ) {
        // The click covers the whole card content, not just the image or the name.
        Column(Modifier
            .fillMaxSize()
            .clickable { onClick() }) {
            Box(modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.78f)) {
                val metaOptionImage = metaOption.smallPicUrl
                val imageRequest = ImageRequest.Builder(context)
                    .data(metaOptionImage?.let { appendImageSize(metaOptionImage, context, TileSize.SMALL) })
                    .build()
                AsyncImage(
                    imageRequest,
                    contentDescription = metaOption.name,
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.Center),
                    contentScale = ContentScale.Crop
                )

                // The promotion badge depends only on TviOptionPrices.hasPrice(deal), and the
                // badge text is upper-cased in the device's default locale.
                if (TviOptionPrices.hasPrice(deal)) {
                    Text(
                        text = stringResource(id = R.string.catalog_promotion_badge)
                            .uppercase(Locale.getDefault()),
                        modifier = Modifier
                            .background(Gen8ThemeAccess.colors.promoBackground)
                            .padding(5.dp)
                            .align(Alignment.TopEnd),
                        style = MaterialTheme.typography.labelMedium.copy(
                            color = Color.Black
                        )
                    )
                }
            }

            HorizontalDivider(modifier = Modifier.fillMaxWidth())

            Text(
                text = metaOption.name,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(Spacing.smallSpacing)
                    .weight(1f),
                style = MaterialTheme.typography.bodyMedium
            )

            // The hint appears only for a meta option with two or more options, since the shown
            // price is only the cheapest of them.
            if (metaOption.options.size > 1) {
                Text(
                    text = stringResource(id = R.string.catalog_several_options),
                    modifier = Modifier
                        .padding(horizontal = Spacing.smallSpacing)
                        .align(Alignment.End),
                    color = MaterialTheme.colorScheme.secondary,
                    style = MaterialTheme.typography.labelSmall
                )
            }

            Row(modifier = Modifier.align(Alignment.End)) {
                // When present, the initial price is struck through and aligned by baseline with
                // the current price to its right.
                initialPriceLabel?.let {
                    Text(
                        text = it,
                        modifier = Modifier.alignByBaseline(),
                        color = MaterialTheme.colorScheme.secondary,
                        style = MaterialTheme.typography.labelSmall.copy(
                            textDecoration = TextDecoration.LineThrough
                        ),
                    )
                }
                Text(
                    text = currentPriceLabel,
                    modifier = Modifier
                        .padding(horizontal = Spacing.smallSpacing)
                        .alignByBaseline(),
                    style = MaterialTheme.typography.labelLarge
                )
            }

            promotionLabel?.let {
                Text(
                    text = it,
                    modifier = Modifier
                        .padding(horizontal = Spacing.smallSpacing)
                        .align(Alignment.End),
                    style = MaterialTheme.typography.bodySmall
                )
            }

            label?.let {
                Text(
                    text = it,
                    modifier = Modifier
                        .padding(horizontal = Spacing.smallSpacing)
                        .align(Alignment.End),
                    style = MaterialTheme.typography.bodySmall
                )
            }

            Spacer(modifier = Modifier.height(Spacing.smallSpacing))
        }
    }
}

@Composable
fun Dp.computeCatalogItemWidth(itemsPerRow: Float): Dp =
    (this - Gen8ThemeAccess.dimens.horizontalMargin * 2 - Gen8ThemeAccess.dimens.itemSpacing * (itemsPerRow - 1)) / itemsPerRow

@Composable
fun Dp.computeMetaOptionItemWidth(): Dp = computeCatalogItemWidth(metaOptionItemsPerRow)

@Composable
fun Dp.computeSubCategoryItemWidth(): Dp = computeCatalogItemWidth(subCategoryItemsPerRow)

/**
 * Grid columns for SubCategoryView: 2 below tabletMinWidth, 3 below tabletWidth, 4 otherwise.
 */
val Dp.computeMetaOptionColumnCount: Int
    get() = when {
        this < Spacing.tabletMinWidth -> 2
        this < Spacing.tabletWidth -> 3
        else -> 4
    }

/**
 * The fractional 1.5 on narrow screens leaves part of the next card visible at the rail's edge.
 */
val Dp.metaOptionItemsPerRow: Float
    get() = when {
        this < Spacing.tabletMinWidth -> 1.5f
        this < Spacing.tabletWidth -> 3f
        else -> 4f
    }

/**
 * Sub-category cards hold only a label, so more of them fit on a row than meta option cards at
 * each breakpoint.
 */
val Dp.subCategoryItemsPerRow: Float
    get() = when {
        this < Spacing.tabletMinWidth -> 3f
        this < Spacing.tabletWidth -> 4f
        else -> 6f
    }

internal fun NavController.navigateToCatalog() {
    // The route string must match the one registered in catalogScreen.
    navigateIfNotCurrent("tvi_catalog")
}

/**
 * Registers the catalog destination with a top bar whose back action is the given onBackClick.
 */
internal fun NavGraphBuilder.catalogScreen(
    onBackClick: () -> Unit,
    goToLive: (Gen8ServiceAccess.Authorized, TviMetaOption) -> Unit,
    goToStore: (TviMetaOption) -> Unit
) {
    composable("tvi_catalog") {
        CatalogScreen(
            screenType = TopAppBarState.WithTopAppBar(onBackClick),
            goToLive = goToLive,
            goToStore = goToStore
        )
    }
}
