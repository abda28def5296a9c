/*
 * Builds the radio station screen and registers it as a navigation destination whose route carries
 * an origin segment and an optional radioId query argument. The route composable passes that
 * argument to the stateful RadioScreen. That screen gets the playback and cast view models, shows
 * a loading indicator or the data layout, forwards playback events to casting and maps lifecycle
 * events to view model calls. The data layout shows a collapsible header for the current radio
 * above a grid. Each grid cell turns the current radio's playback state into a per-item state that
 * drives its border, wave animation, loading flag and fallback icon.
 */
package app.radio.state

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.welvelia.android.gen8.core.app.cast.CastViewModel
import app.ui.common.Item11Untitled as CardItem
import app.ui.common.topBarWithActions
import coil.compose.AsyncImage
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds
import app.content.LayoutType
import gen8.compose.custom.LoadingIndicator
import app.base.ResourceIds
import app.theme3.Gen8ThemeAccess
import app.extension.SpotLayoutExtension.gridColumnCount
import app.radio.state.RadioState as RadioUiState
import app.extension.navigateIfNotCurrent

/**
 * Stateful entry point for the screen. It owns both view models and the side effects, and hands
 * plain data plus a click callback to the stateless overload below.
 */
@Composable
fun RadioScreen(
    windowSizeClass: WindowSizeClass,
    radioId: String?,
    onBackClick: () -> Unit,
) {
    // Both view models come from the current ViewModelStoreOwner, so recomposition returns the
    // same instances rather than creating new ones.
    val castViewModel = viewModel<CastViewModel>(factory = CastViewModel.factory)
    val radioPlaybackViewModel = viewModel<RadioPlaybackViewModel>(factory = RadioPlaybackViewModel.factory)
    // Each new value on the state flow recomposes this function, which switches between the
    // loading and data layouts.
    val uiState by radioPlaybackViewModel.uiStateFlow.collectAsState()

    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    Column {
        topBarWithActions(stringResource(ResourceIds.radio_screen_title), onBackClick, Modifier.statusBarsPadding())

        // The delegated property is copied into a local val because Kotlin cannot smart-cast a
        // `by` delegate; the `is` branches below need the cast to pass `state` as Data.
        val state = uiState
        when (state) {
            is RadioUiState.Data -> RadioScreen(
                windowSizeClass,
                state,
                onSelectRadioItem = { radioPlaybackViewModel.playRadio(it) },
            )
            is RadioUiState.Loading -> LoadingIndicator()
        }
    }

    // Forward the view model's events to the cast view model
    LaunchedEffect(Unit) {
        // Keyed on Unit, so collection starts once when the screen enters composition and is
        // cancelled when it leaves. Each RadioSelected event is passed to castRadio together with
        // the current context.
        radioPlaybackViewModel.uiEventsFlow.collect { event ->
            when (event) {
                is PlaybackEvent.RadioSelected -> castViewModel.castRadio(context, event.radio)
            }
        }
    }

    // Select the radio given by the navigation argument
    LaunchedEffect(radioId) {
        // Re-runs whenever the navigation argument changes. A null argument selects nothing.
        radioId?.let {
            // Unlike a grid tap, which calls playRadio with only the id, this path passes
            // playPauseIfPlaying = false explicitly.
            radioPlaybackViewModel.playRadio(it, playPauseIfPlaying = false)
        }
    }

    // Forward lifecycle events to the view model
    DisposableEffect(lifecycleOwner) {
        // Five events are mapped to view model calls; ON_DESTROY and ON_ANY fall through to Unit.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // LifecycleRegistry replays missed events to a newly added observer, up to the
                // owner's current state. On first composition of a resumed owner, closePip, init
                // and registerCast therefore run in that order.
                Lifecycle.Event.ON_CREATE -> radioPlaybackViewModel.closePip(context)
                Lifecycle.Event.ON_START -> radioPlaybackViewModel.init()
                Lifecycle.Event.ON_RESUME -> radioPlaybackViewModel.registerCast()
                Lifecycle.Event.ON_PAUSE -> radioPlaybackViewModel.unregisterCast()
                Lifecycle.Event.ON_STOP -> radioPlaybackViewModel.releaseControllerIfNeeded()
                else -> Unit
            }
        }
        // Adding the observer triggers the catch-up dispatch described above, so it also acts as
        // initialisation.
        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            // Runs when lifecycleOwner changes or the screen leaves composition. Removal
            // dispatches no further events, so pause and stop handlers run only for real
            // transitions while the observer is attached.
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}

/**
 * Stateless layout: a header that can collapse, stacked above the station grid; all behaviour
 * arrives through `data` and `onSelectRadioItem`.
 */
@Composable
fun RadioScreen(
    windowSizeClass: WindowSizeClass,
    data: RadioUiState.Data,
    onSelectRadioItem: (String) -> Unit,
) {
    Column {
        // The header shows while a radio is selected or a cast message exists. Entering expands
        // and fades in after a 100 ms delay; leaving shrinks with zero duration, so it disappears
        // at once.
        AnimatedVisibility(
            visible = data.currentSelectedRadio != null || data.headerCastMessage != null,
            enter = (expandVertically() + fadeIn(
                animationSpec = tween(
                    delayMillis = 100,
                ),
            )),
            exit = shrinkVertically(
                animationSpec = tween(
                    durationMillis = 0,
                    delayMillis = 0,
                ),
            ),
        ) {
            // Either argument may be null on its own, and the header renders only the parts that
            // are present.
            CurrentRadioHeader(
                data.currentSelectedRadio,
                data.headerCastMessage?.getText(),
            )
        }

        // `current` is passed so the grid can highlight the item at the current radio's index.
        RadioGrid(windowSizeClass, radios = data.radios, current = data.currentSelectedRadio, onSelectRadioItem)
    }
}

/**
 * @param from Origin of the navigation, part of the route.
 */
fun NavController.navigateToRadio(from: String, id: String? = null) {
    // The route must match the pattern in radioScreen. For example, from = "home" and id = "42"
    // gives "radios__home?radioId=42".
    if (id != null) {
        navigateIfNotCurrent("radios__$from?radioId=$id")
    } else {
        // Without an id the query part is omitted; this still matches the registered pattern
        // because radioId is optional and defaults to null.
        navigateIfNotCurrent("radios__$from")
    }
}

/**
 * @param from Origin of the navigation, part of the route.
 */
fun NavGraphBuilder.radioScreen(
    from: String,
    windowSizeClass: WindowSizeClass,
    onBackClick: () -> Unit,
) {
    // Each `from` value registers a separate destination, so navigateToRadio must be called with a
    // `from` that was registered here.
    composable(
        route = "radios__$from?radioId={radioId}",
        arguments = listOf(navArgument("radioId") {
            // A nullable string with a null default lets routes without the query argument resolve
            // to this destination.
            type = NavType.StringType
            nullable = true
            defaultValue = null
        }),
    ) {
        // When the back stack entry has no arguments bundle, radioId becomes null and no station
        // is preselected.
        RadioScreen(
            windowSizeClass,
            radioId = it.arguments?.getString("radioId"),
            onBackClick,
        )
    }
}

/**
 * Draws four rings that grow and fade from the centre of the parent, looping while `isVisible` is
 * true. Showing and hiding the whole effect takes a 1 s fade each way.
 */
@Composable
fun AnimatedWaveEffect(
    isVisible: Boolean = false,
    color: Color = Color.LightGray,
) {
    AnimatedVisibility(
        isVisible,
        enter = fadeIn(
            animationSpec = tween(
                delayMillis = 0,
                durationMillis = 1000,
            ),
        ),
        exit = fadeOut(
            animationSpec = tween(
                delayMillis = 0,
                durationMillis = 1000,
            ),
        ),
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Remembered so the progress values survive recomposition. They sit inside the
            // visibility content, so hiding the effect discards them and showing it again restarts
            // from 0.
            val animationRatios = remember {
                listOf(
                    Animatable(0f),
                    Animatable(0f),
                    Animatable(0f),
                    Animatable(0f),
                )
            }
            // One cycle takes 4000 ms and then jumps back to 0 (Restart), so each ring grows
            // outward and never shrinks back.
            val waveEffectSpec = infiniteRepeatable<Float>(
                animation = tween(
                    delayMillis = 0,
                    durationMillis = 4000,
                    easing = FastOutLinearInEasing,
                ),
                repeatMode = RepeatMode.Restart,
            )
            // Each wave starts one second after the previous one
            animationRatios.forEachIndexed { index, animatable ->
                LaunchedEffect(animatable) {
                    // Staggers the rings by index: 0 s, 1 s, 2 s and 3 s. With a 4 s cycle, the
                    // steady state keeps the rings a quarter cycle apart, at roughly 0, 0.25, 0.5
                    // and 0.75 progress.
                    delay(index.seconds)
                    // The target is never reached for good because the spec repeats forever. The
                    // coroutine runs until the effect leaves composition and is cancelled.
                    animatable.animateTo(
                        targetValue = 1f,
                        animationSpec = waveEffectSpec,
                    )
                }
            }
            // Reading each `value` during composition subscribes this scope, so it recomposes on
            // every animation frame.
            val currentState = animationRatios.map { it.value }
            currentState.forEach {
                Box(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .fillMaxSize(0.5f)
                        .graphicsLayer {
                            // The ring starts at half the parent size (fillMaxSize(0.5f)).
                            // Progress 0 gives scale 1 and alpha 1; 0.5 gives scale 1.5 and alpha
                            // 0.5; 1 gives scale 2, the full parent width, at alpha 0.
                            scaleX = 1 + it
                            scaleY = 1 + it
                            alpha = 1 - it
                        },
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(color = color, shape = CircleShape),
                    )
                }
            }
        }
    }
}

/**
 * Stacks the selected radio's logo and the cast text in a padded column, with a divider below that
 * spans the full width.
 */
@Composable
fun CurrentRadioHeader(currentSelectedRadio: RadioUiState.Data.CurrentRadioState?, castInfo: String?) {
    Column(verticalArrangement = Arrangement.spacedBy(Gen8ThemeAccess.getDimens().itemSpacing), horizontalAlignment = Alignment.CenterHorizontally) {
        Column(
            modifier = Modifier.padding(horizontal = Gen8ThemeAccess.getDimens().horizontalMargin),
            verticalArrangement = Arrangement.spacedBy(Gen8ThemeAccess.getDimens().itemSpacing),
            horizontalAlignment = Alignment.Start,
        ) {
            // The logo is drawn only when both the current state and its radio are non-null, at a
            // fixed 120 dp height across the full width.
            currentSelectedRadio?.radio?.let {
                AsyncImage(
                    it.logoUrl,
                    it.name,
                    modifier = Modifier
                        .height(120.dp)
                        .fillMaxWidth(),
                )
            }
            castInfo?.let {
                Text(it, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
            }
        }

        HorizontalDivider()
    }
}

@Composable
fun RadioGrid(windowSizeClass: WindowSizeClass, radios: ImmutableList<RadioUiState.Data.RadioItemData>, current: RadioUiState.Data.CurrentRadioState?, onSelectRadioItem: (String) -> Unit) {
    val gridState = rememberLazyGridState()
    // derivedStateOf limits recomposition to the moments the boolean flips, not every scroll
    // pixel. The grid counts as scrolled once it is past the first item or offset into it.
    val isScrolled by remember { derivedStateOf { gridState.firstVisibleItemIndex != 0 || gridState.firstVisibleItemScrollOffset > 0 } }

    Box {
        // Shadow at the top of the grid once it is scrolled
        AnimatedVisibility(visible = isScrolled, enter = expandVertically(), exit = shrinkVertically()) {
            // zIndex 2 draws the shadow above the grid, which is added later in the same Box and
            // would otherwise cover it.
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .zIndex(2f)
                    .height(8.dp)
                    .fillMaxWidth()
                    .drawBehind {
                        // An 8 dp vertical gradient from black at 10% alpha to transparent.
                        val gradientColors = listOf(Color.Black.copy(alpha = 0.1f), Color.Transparent)
                        drawRect(brush = Brush.verticalGradient(colors = gradientColors))
                    },
            )
        }

        // The column count is recomputed only when windowSizeClass changes, using the RAIL_1_1
        // layout rule.
        val cells by remember(windowSizeClass) {
            derivedStateOf {
                LayoutType.RAIL_1_1.gridColumnCount(
                    windowSizeClass,
                )
            }
        }

        LazyVerticalGrid(
            columns = GridCells.Fixed(cells),
            modifier = Modifier.fillMaxSize(),
            state = gridState,
            contentPadding = PaddingValues(
                horizontal = Gen8ThemeAccess.getDimens().horizontalMargin,
                vertical = Gen8ThemeAccess.getDimens().verticalMargin,
            ),
            verticalArrangement = Arrangement.spacedBy(Gen8ThemeAccess.getDimens().itemSpacing),
            horizontalArrangement = Arrangement.spacedBy(Gen8ThemeAccess.getDimens().itemSpacing),
        ) {
            // Items have no explicit key, so each cell is identified by its position, and `index`
            // is compared with current.radioIndex.
            itemsIndexed(radios) { index, radio ->
                val uiState = when {
                    // Only the item at current.radioIndex can leave Default, and only for the four
                    // listed playback states. Every other item, or a null `current`, gets Default.
                    current != null && index == current.radioIndex && current.state == RadioUiState.Data.CurrentRadioState.PlaybackState.Error -> ConsentsUiState.Error
                    current != null && index == current.radioIndex && current.state == RadioUiState.Data.CurrentRadioState.PlaybackState.Playing -> ConsentsUiState.Playing
                    current != null && index == current.radioIndex && current.state == RadioUiState.Data.CurrentRadioState.PlaybackState.Loading -> ConsentsUiState.Loading
                    current != null && index == current.radioIndex && current.state == RadioUiState.Data.CurrentRadioState.PlaybackState.Selected -> ConsentsUiState.Selected
                    else -> ConsentsUiState.Default
                }

                RadioItem(
                    radio,
                    uiState,
                    onClick = {
                        onSelectRadioItem(radio.id)
                    },
                )
            }
        }
    }
}

@Composable
fun RadioItem(
    radio: RadioUiState.Data.RadioItemData,
    state: ConsentsUiState,
    onClick: () -> Unit,
) {
    // Default items get no border. Any other state gets a 2 dp brand border that animates its
    // colour: Selected uses brand at 30% alpha, while Loading, Playing and Error use full brand.
    val borderStroke =
        when (state) {
            ConsentsUiState.Default -> null
            else -> {
                val borderColor by animateColorAsState(
                    when (state) {
                        ConsentsUiState.Selected -> Gen8ThemeAccess.getColors().brand.copy(alpha = 0.3f)
                        else -> Gen8ThemeAccess.getColors().brand
                    },
                )
                BorderStroke(2.dp, borderColor)
            }
        }

    // Every card flag comes from the single item state. Playing turns on the wave effect, Loading
    // sets `loading`, Error sets `showFallbackIcon`, and any state except Default sets
    // `hasBorder`.
    CardItem(
        title = radio.name,
        imageUrl = radio.logoUrl,
        content = {
            AnimatedWaveEffect(state == ConsentsUiState.Playing)
        },
        hasBorder = state != ConsentsUiState.Default,
        loading = state == ConsentsUiState.Loading,
        showFallbackIcon = state == ConsentsUiState.Error,
        border = borderStroke,
        onClick = onClick,
    )
}
