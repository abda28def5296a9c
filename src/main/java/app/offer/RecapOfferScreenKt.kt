/*
 * Renders the rent or purchase recap for a chosen offer and connects it to OfferViewModel.
 * RecapOfferScreen gets the view model from the current ViewModelStoreOwner, using creation extras
 * built from params. It pushes the offers list into the view model, collects its UI state and
 * passes that state to RecapOfferContent, which lays out RecapScreen once the state is Recap. User
 * actions go back up as callbacks: picking a version calls setVersion and confirming calls
 * purchase. One-shot events from the view model then end the screen through
 * onRentOrPurchaseSucceed or onCancel.
 */
package app.offer

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.offers.model.ContentTitleData
import app.base.BaseApplication
import app.base.Drawables
import app.base.ResourceIds
import app.offers.ui.ContentTitle
import app.offers.ui.Price
import app.offers.ui.PriceView
import app.offers.ui.ProviderView
import app.ui.common.PromoDetailsViewData
import app.ui.common.PromotionUi
import app.settings3.TextLinkHelper
import app.offer.quality.PurchaseMode
import app.offer.quality.VideoQuality
import com.welvelia.android.gen8.core.app.fip.content.details.model.OfferItemModel
import line.banner.SelectedLineBanner
import app.core.text.creationExtrasOf
import app.theme3.Gen8ThemeAccess
import gen8.compose.custom.Gen8Button
import gen8.compose.custom.RadioButtonControl
import gen8.compose.custom.Gen8OutlinedButton

/**
 * Stateful entry point. The only screen state it holds is what OfferViewModel exposes. onCancel is
 * reached two ways: from the Cancel button and from any view-model event other than
 * RentPurchaseSucceed.
 */
@Composable
fun RecapOfferScreen(
    modifier: Modifier = Modifier,
    params: OfferViewModel.Parameters,
    offers: List<OfferItemModel>,
    contentTitle: ContentTitleData?,
    onCGVClick: () -> Unit,
    onRentOrPurchaseSucceed: (String) -> Unit,
    onCancel: () -> Unit
) {
    // viewModel() returns the instance already stored for this owner and class when there is one.
    // The factory and the extras built from params therefore only matter the first time. A later
    // recomposition with different params still gets the original view model.
    val factory = OfferViewModel.viewModelFactory
    // Throws IllegalStateException with this message if the composition provides no owner.
    val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    val viewModel: OfferViewModel = viewModel(
        viewModelStoreOwner = viewModelStoreOwner,
        factory = factory,
        extras = creationExtrasOf(params, viewModelStoreOwner)
    )
    // collectAsState is called without an initial value, which is only possible on a StateFlow.
    // The first frame therefore uses the flow's current value, and each new value recomposes the
    // content below.
    val offerState by viewModel.uiStateFlow.collectAsState()
    // params.offerType must be set. The !! throws NullPointerException during composition when it
    // is null.
    val purchaseMode = params.offerType!!

    // Keying remember on viewModel keeps one function reference across recompositions, so children
    // get the same callback instead of a fresh one each pass. A new reference is only made if a
    // different view-model instance comes back.
    val onSelectVersion = remember(viewModel) {
        viewModel::setVersion
    }
    val onConfirm = remember(viewModel) {
        viewModel::purchase
    }

    // Stateless from here down: everything shown comes from offerState and contentTitle, and every
    // action goes out through the callbacks passed in.
    RecapOfferContent(
        modifier = modifier,
        contentTitle = contentTitle,
        purchaseMode = purchaseMode,
        state = offerState,
        onConfirm = onConfirm,
        onCancel = onCancel,
        onCGVClick = onCGVClick,
        onSelectVersion = onSelectVersion
    )

    // Runs after the first composition and again each time an offers list unequal to the previous
    // one is passed; the earlier launch is cancelled. Until setOffers has run, the screen shows
    // whatever state the view model started with.
    LaunchedEffect(offers) {
        viewModel.setOffers(offers)
    }

    // Keyed on Unit, so the collector starts once and keeps running while this composable stays
    // composed. It captures the onRentOrPurchaseSucceed and onCancel from the first composition.
    // Callbacks a caller passes later are not the ones invoked.
    LaunchedEffect(Unit) {
        // A purchase result ends the screen with success, an empty one cancels it.
        viewModel.eventFlow.collect { event ->
            if (event is OfferViewModel.Event.RentPurchaseSucceed) onRentOrPurchaseSucceed(event.offerId) else onCancel()
        }
    }
}

@Composable
private fun RecapOfferContent(
    modifier: Modifier = Modifier,
    contentTitle: ContentTitleData?,
    purchaseMode: PurchaseMode,
    state: RecapState,
    onConfirm: Function0<Unit>,
    onCancel: Function0<Unit>,
    onCGVClick: Function0<Unit>,
    onSelectVersion: Function1<VideoQuality, Unit>
) {
    when (state) {
        is RecapState.Recap -> {
            // state is smart-cast to RecapState.Recap in this branch, which is why RecapScreen can
            // take the narrower type.
            RecapScreen(
                modifier = modifier,
                contentTitle = contentTitle,
                purchaseMode = purchaseMode,
                recapState = state,
                onConfirm = onConfirm,
                onCancel = onCancel,
                onCGVClick = onCGVClick,
                onSelectVersion = onSelectVersion
            )
        }

        is RecapState.Initialisation -> {
            // Nothing is shown until the recap is loaded.
        }
    }
}

/**
 * The inner column takes weight 1f and scrolls. Because of that, BottomButtons and
 * SelectedLineBanner stay at the bottom of the outer column however long the recap content is.
 */
@Composable
private fun RecapScreen(
    modifier: Modifier = Modifier,
    contentTitle: ContentTitleData?,
    purchaseMode: PurchaseMode,
    recapState: RecapState.Recap,
    onConfirm: Function0<Unit>,
    onCancel: Function0<Unit>,
    onCGVClick: Function0<Unit>,
    onSelectVersion: Function1<VideoQuality, Unit>
) {
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = Gen8ThemeAccess.dimens.horizontalMargin)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                content = {
                    if (contentTitle != null)
                        ContentTitle(
                            modifier = Modifier
                                .padding(top = 10.dp)
                                .fillMaxWidth(),
                            contentTitleData = contentTitle
                        )

                    ProviderView(
                        modifier = Modifier.padding(top = 8.dp),
                        viewData = recapState.provider,
                        height = 64.dp
                    )
                    VersionDetailsView(
                        modifier = Modifier.padding(top = 18.dp, bottom = 10.dp),
                        versionDetails = recapState.versionDetails
                    )
                    SubtitlesView(
                        modifier = Modifier.padding(top = 8.dp, bottom = 10.dp),
                        subtitles = recapState.subtitles
                    )
                    recapState.promoDetails?.let {
                        // Shown only when promoDetails is non-null. The divider after it is drawn
                        // in both cases.
                        PromotionUi(
                            modifier = Modifier.padding(top = 8.dp),
                            purchaseMode = purchaseMode,
                            data = it
                        )
                    }
                    HorizontalDivider(modifier = Modifier.padding(top = 8.dp))
                    TotalView(
                        modifier = Modifier
                            .padding(top = 8.dp)
                            .fillMaxWidth(),
                        price = recapState.price
                    )
                    GeneralTermsAndConditionsView(
                        modifier = Modifier.padding(top = 16.dp),
                        onCGVClick = onCGVClick
                    )
                    OtherVersionsView(
                        modifier = Modifier.padding(top = 12.dp),
                        selectedVersion = recapState.versionDetails.definition,
                        versions = recapState.availableVersions,
                        onSelectVersion = onSelectVersion
                    )
                }
            )
            BottomButtons(
                modifier = Modifier.padding(horizontal = Gen8ThemeAccess.dimens.horizontalMargin),
                inProgress = recapState.offerIsInConfirmation,
                onConfirm = onConfirm,
                onCancel = onCancel
            )
            SelectedLineBanner()
        }
    )
}

/**
 * Each optional element is left out entirely rather than drawn empty. spacedBy(8.dp) only adds
 * gaps between items actually present: with just the type text and one badge there is a single
 * gap.
 */
@Composable
private fun VersionDetailsView(modifier: Modifier, versionDetails: VersionDetailsViewData) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 12dp end padding adds to the row spacing, so the first optional item sits 20dp after
        // this text (12 + 8).
        Text(
            text = versionDetails.getOfferTypeInDefinitionText(),
            modifier = Modifier.padding(end = 12.dp),
            style = MaterialTheme.typography.bodyLarge
        )
        // An empty audioVersion hides the label instead of leaving a blank spaced slot.
        if (versionDetails.audioVersion.isNotEmpty()) {
            Text(
                text = versionDetails.audioVersion,
                color = MaterialTheme.colorScheme.secondary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyLarge
            )
        }
        // Both badges share the same look: 18dp high and tinted with the secondary color. Each is
        // driven by its own flag, so zero, one or both can appear.
        if (versionDetails.haveAudioDescription) {
            Icon(
                painter = painterResource(Drawables.ic_version_badge_primary),
                contentDescription = stringResource(ResourceIds.version_badge_primary_description),
                modifier = Modifier.height(18.dp),
                tint = MaterialTheme.colorScheme.secondary
            )
        }
        if (versionDetails.haveSME) {
            Icon(
                painter = painterResource(Drawables.ic_version_badge_secondary),
                contentDescription = stringResource(ResourceIds.version_badge_secondary_description),
                modifier = Modifier.height(18.dp),
                tint = MaterialTheme.colorScheme.secondary
            )
        }
    }
}

@Composable
private fun SubtitlesView(modifier: Modifier, subtitles: SubtitlesViewData) {
    // formatLanguages returning null means nothing is emitted at all. In that case the modifier's
    // padding is not applied either, so the space collapses.
    val subtitlesText = subtitles.formatLanguages()
    if (subtitlesText != null) {
        // The text is built as the localized label, then " : ", then the formatted languages
        // string.
        Text(
            text = stringResource(ResourceIds.subtitles_label) + " : " + subtitlesText,
            modifier = modifier,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}

/**
 * The title and description are always shown. The tappable link below is conditional.
 */
@Composable
private fun GeneralTermsAndConditionsView(
    modifier: Modifier = Modifier,
    onCGVClick: Function0<Unit>
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, content = {
        Text(
            text = stringResource(
                ResourceIds.general_terms_title
            ),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyMedium
        )
        Text(
            text = stringResource(
                ResourceIds.general_terms_description
            ),
            modifier = Modifier
                .padding(vertical = 4.dp)
                .fillMaxWidth(),
            style = MaterialTheme.typography.bodyMedium
        )
        val baseApplication = LocalContext.current.applicationContext as? BaseApplication
        if (baseApplication != null) {
            // Only reached when the application context casts to BaseApplication; the as? cast
            // gives null instead of throwing, so any other host simply gets no link. The link also
            // needs wifiService to be non-null and to report isLinkEnabled.
            val linkHelper: TextLinkHelper? = baseApplication.wifiService
            if (linkHelper != null && linkHelper.isLinkEnabled()) {
                // clickable comes before padding and fillMaxWidth. That makes the whole padded,
                // full-width row the touch target for onCGVClick.
                Text(
                    modifier = Modifier
                        .clickable(onClick = onCGVClick)
                        .padding(vertical = 4.dp)
                        .fillMaxWidth(),
                    color = MaterialTheme.colorScheme.secondary,
                    textDecoration = TextDecoration.Underline,
                    text = stringResource(ResourceIds.general_terms_link),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    })
}

/**
 * SpaceBetween puts the label at the start and the price at the end, both at 19sp. The promotion
 * is shown separately by PromotionUi, so showPromo is false here.
 */
@Composable
private fun TotalView(modifier: Modifier, price: Price) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(text = stringResource(ResourceIds.total_label), fontSize = 19.sp)
        PriceView(viewData = price, showPromo = false, fontSize = 19.sp)
    }
}

/**
 * Both slots get weight 1f, so each takes half of the width left after the 8dp gap. Cancel stays
 * active while a purchase is in progress.
 */
@Composable
private fun BottomButtons(
    modifier: Modifier = Modifier,
    inProgress: Boolean,
    onConfirm: () -> Unit,
    onCancel: () -> Unit
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = {
            Gen8OutlinedButton(
                modifier = Modifier.weight(1f), onClick = onCancel,
                text = stringResource(
                    ResourceIds.cancel
                )
            )
            if (inProgress) {
                // While inProgress, the confirm button is replaced by this equal-width Box. The
                // row keeps its layout, and confirm cannot be tapped again until the state
                // changes.
                Box(
                    modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart
                ) {
                    // align(Center) overrides the Box's TopStart alignment, so the 32dp spinner is
                    // centered in its half.
                    CircularProgressIndicator(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(32.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 4.dp
                    )
                }
            } else {
                Gen8Button(
                    modifier = Modifier.weight(1f),
                    onClick = onConfirm,
                    text = stringResource(
                        ResourceIds.confirm_offer
                    )
                )
            }
        })
}

@Composable
private fun OtherVersionsView(
    modifier: Modifier = Modifier,
    selectedVersion: VideoQuality,
    versions: List<VideoQuality>,
    onSelectVersion: (VideoQuality) -> Unit
) {
    // With zero or one version there is nothing to switch to, so the whole section is skipped.
    if (versions.size <= 1) {
        return
    }
    // Created after the early return, so this saveable state only exists while more than one
    // version is listed. It is discarded whenever the section leaves composition.
    var isExpanded by rememberSaveable { mutableStateOf(false) }

    Column(
        modifier = modifier, verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = {
            OtherVersionsTitle(
                expanded = isExpanded,
                onClick = { isExpanded = !isExpanded })
            HorizontalDivider(color = MaterialTheme.colorScheme.primary)
            AnimatedVisibility(visible = isExpanded) {
                // The card background only rounds the bottom corners (3dp), so the strip meets the
                // divider above with a square edge.
                LazyRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = Gen8ThemeAccess.colors.cardBackground,
                            shape = RoundedCornerShape(bottomEnd = 3.dp, bottomStart = 3.dp)
                        ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Items are placed by position without keys. selectedVersion comes from
                    // versionDetails.definition; if no entry equals it, no radio button is
                    // selected.
                    items(versions) { version ->
                        VersionButton(
                            version = version,
                            isSelected = version == selectedVersion,
                            onSelectVersion = onSelectVersion
                        )
                    }
                }
            }

        })
}

/**
 * The row and the arrow icon both call the same onClick. A tap on the icon is handled by the
 * icon's own clickable, so the section toggles once per tap and is not toggled twice.
 */
@Composable
private fun OtherVersionsTitle(modifier: Modifier = Modifier, expanded: Boolean, onClick: Function0<Unit>) {
    Row(
        modifier = modifier
            .clickable(onClick = onClick)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        content = {
            Text(
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Bold,
                text = stringResource(ResourceIds.other_versions)
            )
            val animFloatAsState = animateFloatAsState(
                targetValue = if (expanded) -90f else 90f,
                label = "OtherVersionsArrowAnimation"
            )
            val interactionSource = remember { MutableInteractionSource() }
            Icon(
                painter = painterResource(id = Drawables.ic_arrow),
                modifier = Modifier
                    .rotate(animFloatAsState.value)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = ripple(radius = 18.dp),
                        onClick = onClick
                    )
                    .size(36.dp)
                    .padding(10.dp),
                contentDescription = stringResource(
                    ResourceIds.other_versions
                ),
                tint = MaterialTheme.colorScheme.primary
            )
        })
}

/**
 * The selected version gets a no-op click, so tapping it again never calls onSelectVersion or
 * setVersion. Only a different version triggers a change. The row's selectable and the
 * RadioButtonControl share the same onClick, so both respond identically.
 */
@Composable
internal fun VersionButton(version: VideoQuality, isSelected: Boolean, onSelectVersion: (VideoQuality) -> Unit) {
    val onClick: () -> Unit = if (isSelected) {
        { }
    } else {
        { onSelectVersion(version) }
    }
    Row(
        modifier = Modifier
            .selectable(selected = isSelected, onClick = onClick)
            .height(56.dp), horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        content = {
            RadioButtonControl(
                selected = isSelected,
                onClick = onClick
            )
            Text(
                text = version.value,
                modifier = Modifier.padding(end = 14.dp),
                style = MaterialTheme.typography.bodyMedium
            )
        })
}
