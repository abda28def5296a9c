/*
 * Builds route strings on NavController and registers the matching composable destinations on
 * NavGraphBuilder, so one group of screens can be mounted in several graphs by varying the from
 * argument. Each navigate helper must produce text that fits a pattern registered by its add
 * function, with the same from value. Arguments travel as path segments or query parameters, and
 * titles are percent-encoded with Uri.encode. Each parameterized destination reads its arguments
 * back from the back stack entry before calling its screen. addAnimationDestinations registers the
 * whole group in one call.
 */
package ui.animation

import android.net.Uri
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import app.animation.PurchasesScreen
import app.content.LayoutType
import app.continuewatching.ui.ContinueWatchingScreen
import app.extension.LayoutName
import app.extension.navigateIfNotCurrent
import app.syvonix.SyvoNixScreen
import app.image.AspectRatioParser
import app.radio.state.radioScreen
import app.store.content.StoreCategoryContentsScreen
import app.store.StoreScreen
import com.welvelia.android.gen8.core.ui.animation.grid.SyvoNixPagingDataType
import favorites.FavoritesScreen
import lorvetra.LorvetraScreen
import app.content.TitledItem
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.Store
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program

/**
 * The title is encoded because it fills a path segment, where a slash or question mark would
 * otherwise split the route. menuId fills the {structureId} placeholder registered in
 * addAnimationStructureDestination.
 */
fun NavController.navigateToAnimationStructure(from:String, menuId:String, title:String){
    this.navigateIfNotCurrent("animation_structure${from}/${menuId}/${Uri.encode(title)}")
}

/**
 * Appends only the query parameters that are non-null, so the grid destination falls back to its
 * defaults: a missing title arrives as null and a missing layout as an empty string. For example,
 * spotId 7 with title "A&B" and no layout gives animation_grid{from}/spot/7?title=A%26B.
 */
fun NavController.navigateToAnimationGridSpot(from:String, spotId:String, title:String?, layout:LayoutType? = null){
    var route = "animation_grid${from}/spot/${spotId}"
    if (title != null && layout != null){
        // The layout is written in its string form, which the grid destination parses back with
        // LayoutType.valueOf.
        route += "?title=${Uri.encode(title)}&layout=$layout"
    }else if (title != null){
        route += "?title=${Uri.encode(title)}"
    }else if (layout != null){
        route += "?layout=${layout}"
    }
    this.navigateIfNotCurrent(route)
}

/**
 * The preferred image ratio is parsed by AspectRatioParser and formatted by LayoutName.format; the
 * result must be a name that LayoutType.valueOf accepts on the receiving side.
 */
fun NavController.navigateToAnimationGridTile(from:String, tileId:String, tileContentPreferredImageRatio:String, title:String){
    this.navigateIfNotCurrent("animation_grid${from}/tile/${tileId}?title=${Uri.encode(title)}&layout=${LayoutName.format(
        AspectRatioParser.parse(tileContentPreferredImageRatio))}")
}

/**
 * storeId goes into the path, and the title query is added only when present; without it the store
 * destination reads an empty title.
 */
fun NavController.navigateToStore(from:String, storeId:String, title:String? = null){
    var route = "store_${from}/${storeId}"
    route = if (title != null){
        "$route?title=${Uri.encode(title)}"
    }else{
        route
    }
    this.navigateIfNotCurrent(route)
}

/**
 * Targets the store category destination, whose title argument is nullable, so omitting the title
 * passes null to StoreCategoryContentsScreen.
 */
fun NavController.navigateToStoreCategory(from:String, storeId:String, categoryId:String, title:String?){
    var route = "store_category_${from}/${storeId}/${categoryId}"
    route = if (title != null){
        "$route?title=${Uri.encode(title)}"
    }else{
        route
    }
    this.navigateIfNotCurrent(route)
}

/**
 * Uses the same pattern as the plain store route, with categoryId as the first query parameter, so
 * any title must be joined with & rather than ?.
 */
fun NavController.navigateToStoreWithCategory(from:String, storeId:String, categoryId:String, title:String?){
    var route = "store_${from}/${storeId}?categoryId=${categoryId}"
    route = if (title != null){
        "$route&title=${Uri.encode(title)}"
    }else{
        route
    }
    this.navigateIfNotCurrent(route)
}

/**
 * Routes without arguments must equal the fixed string registered by the matching add function for
 * the same from.
 */
fun NavController.navigateToAnimationPurchases(from:String){
    this.navigateIfNotCurrent("animation_purchases_${from}")
}

fun NavController.navigateToAnimationLorvetra(from:String){
    this.navigateIfNotCurrent("animation_lorvetra_${from}")
}

fun NavController.navigateToContinueWatching(from:String){
    this.navigateIfNotCurrent("animation_continue_watching_${from}")
}

fun NavController.navigateToFavorites(from:String){
    this.navigateIfNotCurrent("animation_favorites_${from}")
}

fun NavGraphBuilder.addAnimationStructureDestination(
    from:String,
    windowSizeClass: WindowSizeClass,
    onBackClick:()->Unit,
    onOnfyContentClick:(Channel, Program?)->Unit,
    onContentClick:(Content)->Unit,
    onShowMoreClick:(String, Action, LayoutType)->Unit){

    // Both segments are required path arguments; the empty-string fallbacks apply only when the
    // bundle or the key is absent.
    composable("animation_structure${from}/{structureId}/{title}",
        arguments = listOf(
            navArgument("structureId"){
                type = NavType.StringType
            },
            navArgument("title"){
                type = NavType.StringType
            })
    ){ backStackEntry ->
        val structureId = backStackEntry.arguments?.getString("structureId") ?: ""
        val title = backStackEntry.arguments?.getString("title") ?: ""
        renderAnimationScreen(windowSizeClass, structureId, title, onOnfyContentClick, onContentClick, onShowMoreClick, onBackClick)
    }
}

fun NavGraphBuilder.addAnimationGridDestination(
    from: String,
    windowSizeClass: WindowSizeClass,
    onBackClick: () -> Unit,
    onContentClick: (Content) -> Unit
){
    // type selects spot or tile, id names the item, and title and layout are optional query
    // parameters.
    composable("animation_grid${from}/{type}/{id}?title={title}&layout={layout}",
        arguments = listOf(
            navArgument("type") {
                type = NavType.StringType
            },
            navArgument("id") {
                type = NavType.StringType
            },
            navArgument("title") {
                // A missing title reaches SyvoNixScreen as null, not as an empty string.
                defaultValue = null
                nullable = true
            },
            navArgument("layout") {
                defaultValue = ""
            },
        )
    ) { backStackEntry ->
        val type = backStackEntry.arguments?.getString("type")
        val id = backStackEntry.arguments?.getString("id") ?: ""
        // A blank layout argument means no layout was given
        val layoutString = backStackEntry.arguments?.getString("layout").takeIf { !it.isNullOrBlank() }
        // valueOf throws IllegalArgumentException for any text that is not a LayoutType constant
        // name, so the layout argument must be one exactly.
        val layout = layoutString?.let { LayoutType.valueOf(it) }
        // A type other than spot or tile, including a missing one, maps to Unknown. A spot keeps a
        // null layout, while a tile falls back to RAIL_2_3 when none was given.
        val pagingDataType = when(type){
            "spot" -> {
                SyvoNixPagingDataType.Spot(id, layout)
            }
            "tile" -> {
                SyvoNixPagingDataType.Tile(id, layout ?: LayoutType.RAIL_2_3)
            }
            else -> {
                SyvoNixPagingDataType.Unknown
            }
        }
        val title = backStackEntry.arguments?.getString("title")
        SyvoNixScreen(windowSizeClass, pagingDataType, title, onContentClick, onBackClick)
    }
}


fun NavGraphBuilder.addAnimationDestinations(
    from:String,
    windowSizeClass: WindowSizeClass,
    onBackClick:()->Unit,
    onOnfyContentClick:(Channel, Program?)->Unit,
    onContentClick:(Content)->Unit,
    onAnimationShowMoreClick:(String, Action, LayoutType)->Unit,
    onStoreShowMoreClick:(Store?, TitledItem) -> Unit,
){

    // All destinations receive the same from, so routes built by the navigate helpers with that
    // value land in this graph.
    addAnimationGridDestination(from, windowSizeClass, onBackClick, onContentClick)
    addAnimationStructureDestination(from, windowSizeClass, onBackClick, onOnfyContentClick, onContentClick, onAnimationShowMoreClick)
    addContinueWatchingDestination(from, windowSizeClass, onBackClick, onContentClick)
    addFavoritesDestination(from, windowSizeClass, onBackClick, onContentClick)
    addPurchasesDestination(from, windowSizeClass, onBackClick, onContentClick)
    // The radio destination takes no content callback, unlike the others.
    radioScreen(from, windowSizeClass, onBackClick)
    addLorvetraDestination(from, windowSizeClass, onBackClick, onContentClick)
    addStoreCategoryDestination(from, windowSizeClass, onBackClick, onContentClick)
    addStoreDestination(from, onBackClick, onContentClick, onStoreShowMoreClick)
}

fun NavGraphBuilder.addStoreDestination(
    from:String,
    onBackClick:()->Unit,
    onContentClick:(Content)->Unit,
    onShowMoreClick:(Store?, TitledItem) -> Unit){
    // title and categoryId are optional query parameters that default to empty strings, so plain
    // store routes and those from navigateToStoreWithCategory both match this pattern.
    composable("store_${from}/{storeId}?title={title}&categoryId={categoryId}",
        arguments = listOf(
            navArgument("title") {
                defaultValue = ""
            },
            navArgument("storeId"){
                type = NavType.StringType
            },
            navArgument("categoryId"){
                // Without a categoryId in the route, StoreScreen gets an empty string rather than
                // null.
                defaultValue = ""
            }
        )
    ){ backStackEntry ->
        val title = backStackEntry.arguments?.getString("title") ?: ""
        val storeId = backStackEntry.arguments?.getString("storeId")
        val categoryId = backStackEntry.arguments?.getString("categoryId")
        // The categoryId argument is handed to StoreScreen as storeSlug.
        StoreScreen(title, onContentClick, onShowMoreClick, onBackClick, storeId = storeId, storeSlug = categoryId)
    }
}

fun NavGraphBuilder.addStoreCategoryDestination(
    from:String,
    windowSizeClass: WindowSizeClass,
    onBackClick:()->Unit,
    onContentClick:(Content)->Unit){
    // Both ids are required path segments, and the title is an optional query parameter.
    composable("store_category_${from}/{storeId}/{categoryId}?title={title}",
        arguments = listOf(
            navArgument("title") {
                defaultValue = null
                nullable = true
            },
            navArgument("storeId"){
                type = NavType.StringType
            },
            navArgument("categoryId"){
                type = NavType.StringType
            }
        )
    ){ backStackEntry ->
        val title = backStackEntry.arguments?.getString("title")
        // Empty-string fallbacks keep StoreCategoryContentsScreen from receiving null ids.
        val storeId = backStackEntry.arguments?.getString("storeId") ?: ""
        val categoryId = backStackEntry.arguments?.getString("categoryId") ?: ""
        StoreCategoryContentsScreen(windowSizeClass, title, storeId, categoryId, onContentClick, onBackClick)
    }
}

fun NavGraphBuilder.addPurchasesDestination(
    from:String,
    windowSizeClass: WindowSizeClass,
    onBackClick:()->Unit,
    onContentClick:(Content)->Unit){
    // The route has no placeholders, so the screen needs no arguments from the back stack entry.
    composable("animation_purchases_${from}"){
        PurchasesScreen(windowSizeClass, onBackClick, onContentClick)
    }
}

fun NavGraphBuilder.addLorvetraDestination(
    from:String,
    windowSizeClass: WindowSizeClass,
    onBackClick:()->Unit,
    onContentClick:(Content)->Unit){
    // A fixed route with no arguments; it must match navigateToAnimationLorvetra for the same
    // from.
    composable("animation_lorvetra_${from}"){
        LorvetraScreen(windowSizeClass, onBackClick, onContentClick)
    }
}

fun NavGraphBuilder.addContinueWatchingDestination(
    from:String,
    windowSizeClass: WindowSizeClass,
    onBackClick:()->Unit,
    onContentClick:(Content)->Unit){
    // A fixed route with no arguments; it must match navigateToContinueWatching for the same from.
    composable("animation_continue_watching_${from}"){
        ContinueWatchingScreen(windowSizeClass, onBackClick, onContentClick)
    }
}

fun NavGraphBuilder.addFavoritesDestination(
    from:String,
    windowSizeClass: WindowSizeClass,
    onBackClick:()->Unit,
    onContentClick:(Content)->Unit){
    // A fixed route with no arguments; it must match navigateToFavorites for the same from.
    composable("animation_favorites_${from}"){
        FavoritesScreen(windowSizeClass, onBackClick, onContentClick)
    }
}
