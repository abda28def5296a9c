package app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import app.browse.ImageFormat
import app.navigation.SelectOfferVodDestination.CGV
import app.navigation.SelectOfferVodDestination.INIT
import app.navigation.SelectOfferVodDestination.RECAP
import app.navigation.SelectOfferVodDestination.SELECT_CONTENT
import app.navigation.SelectOfferVodDestination.SELECT_OFFERS_TYPE
import app.navigation.SelectOfferVodDestination.SELECT_PROVIDER
import app.offer.OfferViewModel
import app.offer.RecapOfferScreen
import app.offer.quality.PurchaseMode
import app.offers.OfferSelectionViewModel
import app.offers.SelectContentScreen
import brivotix.CGVScreen
import com.welvelia.android.gen8.core.app.fip.content.details.model.OfferItemModel
import offerdetails.OfferDetailsViewModel
import offerdetails.SelectOffersTypeScreen
import selectprovider.SelectProviderRoute
import provider.SelectProviderViewModel

/**
 * NavHost du parcours de location/achat VOD.
 *
 * Il contient les écrans suivants :
 * - [SELECT_CONTENT][SelectOfferVodDestination.SELECT_CONTENT], qui affiche les offres du contenu;
 * - [SELECT_OFFERS_TYPE][SelectOfferVodDestination.SELECT_OFFERS_TYPE], qui filtre les offres par type;
 * - [SELECT_PROVIDER][SelectOfferVodDestination.SELECT_PROVIDER], qui permet de choisir le fournisseur;
 * - [RECAP][SelectOfferVodDestination.RECAP], qui affiche le récapitulatif de l'offre choisie;
 * - [CGV][SelectOfferVodDestination.CGV], qui affiche les conditions générales de vente.
 *
 * @param navController le NavController du NavHost
 * @param firstDestination la route vers laquelle la destination initiale redirige
 * @param onOffersTypeChanged callback appelé avec le type d'offre de l'écran affiché
 * @param onRentOrPurchaseSucceed callback de succès de location ou d'achat, transmis à l'écran de récapitulatif
 * @param onCancelSelection callback d'annulation, transmis à l'écran de récapitulatif
 */
@Composable
fun SelectOfferVODNavHost(
    navController: NavHostController,
    firstDestination: String,
    offers: List<OfferItemModel>,
    displayFormat: ImageFormat,
    onOffersTypeChanged: (PurchaseMode?) -> Unit,
    onRentOrPurchaseSucceed: (String) -> Unit,
    onCancelSelection: () -> Unit,
) {
    // The graph always starts on INIT, which then redirects to firstDestination.
    NavHost(
        navController = navController,
        startDestination = INIT.route,
    ) {
        graph(
            navController,
            firstDestination,
            offers,
            displayFormat,
            onOffersTypeChanged,
            onRentOrPurchaseSucceed,
            onCancelSelection,
        )
    }
}

/**
 * Construit le graphe de navigation du [NavHost].
 */
private fun NavGraphBuilder.graph(
    controller: NavHostController,
    firstDestination: String,
    offers: List<OfferItemModel>,
    displayFormat: ImageFormat,
    onOffersTypeChanged: (PurchaseMode?) -> Unit,
    onRentOrPurchaseSucceed: (String) -> Unit,
    onCancelSelection: () -> Unit,
) {
    // La destination initiale redirige vers la première destination en se retirant de la pile.
    composable(route = INIT.route) {
        // This runs once when INIT enters composition, not on each recomposition. Removing INIT
        // inclusively keeps Back from landing on it and redirecting again.
        LaunchedEffect(Unit) {
            controller.navigate(firstDestination) {
                popUpTo(INIT.route) { inclusive = true }
            }
        }
    }

    composable(SELECT_CONTENT.route, arguments = SELECT_CONTENT.arguments) {
        val args = SelectOfferVODNavArgs.fromBundle(it.arguments)
        // remember keeps the same Parameters across recompositions. A later change of
        // displayFormat is not applied to them.
        val params = remember { OfferSelectionViewModel.Parameters(displayFormat) }
        SelectContentScreen(
            offers = offers,
            title = args.contentTitle,
            displayFormat = displayFormat,
            params = params,
            onSelectContent = { getArgsForNextNavigation ->
                navigate(controller, getArgsForNextNavigation(args))
            },
        )
        // LaunchedEffect(Unit) runs once when the entry enters composition, not on each
        // recomposition.
        LaunchedEffect(Unit) { onOffersTypeChanged(args.offerType) }
    }

    composable(SELECT_OFFERS_TYPE.route, arguments = SELECT_OFFERS_TYPE.arguments) {
        val args = SelectOfferVODNavArgs.fromBundle(it.arguments)
        val params = remember { OfferDetailsViewModel.Parameters(args.groupId) }
        SelectOffersTypeScreen(
            offers = offers,
            viewModelParameters = params,
            contentTitle = args.contentTitle,
            onSelectOffersType = { mode ->
                filterAndNavigate(offers, controller, args, mode)
            },
        )

        // No type is chosen yet on this screen, so null is reported.
        LaunchedEffect(Unit) { onOffersTypeChanged(null) }
    }

    composable(SELECT_PROVIDER.route, arguments = SELECT_PROVIDER.arguments) {
        val args = SelectOfferVODNavArgs.fromBundle(it.arguments)
        val params = remember { SelectProviderViewModel.Parameters(args.groupId, args.offerType) }
        SelectProviderRoute(
            params = params,
            offers = offers,
            contentDetails = args.contentTitle,
        ) { providerId ->
            navigateToProvider(controller, args, providerId)
        }
        LaunchedEffect(Unit) {
            onOffersTypeChanged(args.offerType)
        }
    }

    composable(RECAP.route, arguments = RECAP.arguments) {
        val args = SelectOfferVODNavArgs.fromBundle(it.arguments)
        // The same value feeds both the params and the reported type.
        val offerType = args.offerType
        // The params are built from the arguments of the first composition only.
        val params = remember { OfferViewModel.Parameters(args.groupId, offerType, args.providerId) }
        RecapOfferScreen(
            params = params,
            offers = offers,
            contentTitle = args.contentTitle,
            onCGVClick = {
                navigateToCgv(controller, args)
            },
            onRentOrPurchaseSucceed = onRentOrPurchaseSucceed,
            onCancel = onCancelSelection,
        )
        LaunchedEffect(Unit) {
            onOffersTypeChanged(offerType)
        }
    }

    composable(CGV.route, arguments = CGV.arguments) {
        val args = SelectOfferVODNavArgs.fromBundle(it.arguments)
        val offerType = args.offerType

        // The CGV screen needs a type. Without one, the entry goes back up and returns before
        // composing, so onOffersTypeChanged is not called.
        if (offerType == null) {
            controller.navigateUp()
            return@composable
        }

        CGVScreen(offerType)
        LaunchedEffect(Unit) {
            onOffersTypeChanged(offerType)
        }
    }
}

/**
 * Filtre les [offres][offers] selon le type et navigue à la destination suivante.
 *
 * Si toutes les offres de ce type viennent du même fournisseur, son identifiant est également transmis.
 */
private fun filterAndNavigate(
    offers: List<OfferItemModel>,
    controller: NavHostController,
    args: SelectOfferVODNavArgs,
    type: PurchaseMode
) {
    // If no offer has this type, the grouping is empty and its size is 0, so navigation goes on
    // without a provider.
    val sameTypeOffers = offers.filter { it.offerType == type }
    val group = sameTypeOffers.groupBy { it.providerId }
    // Example: two offers of the type from provider A and one from B give 2 groups, so no
    // providerId is set. Three offers all from A give 1 group, so providerId is A.
    if (group.size == 1) {
        navigate(controller, args.copy(offerType = type, providerId = group.keys.first()))
    } else {
        navigate(controller, args.copy(offerType = type))
    }
}

/**
 * Navigue à la destination suivante avec les [arguments][args] de la page précédente et le fournisseur choisi.
 */
private fun navigateToProvider(
    controller: NavHostController,
    args: SelectOfferVODNavArgs,
    providerId: String
) {
    // Every other argument, including offerType, is carried over. Only providerId is replaced.
    navigate(controller, args.copy(providerId = providerId))
}

/**
 * Navigue à la destination [CGV] avec les [arguments][args] de la page précédente.
 */
private fun navigateToCgv(controller: NavHostController, args: SelectOfferVODNavArgs) {
    // This calls the controller directly instead of navigate(). An unmatched route throws here
    // rather than being ignored.
    controller.navigate(CGV.withArgs(args))
}

/**
 * Navigue vers la route des [arguments][args] donnés.
 *
 * Cette fonction est sûre dans le sens où elle ignore l'erreur lancée si la destination est invalide.
 */
fun navigate(controller: NavController, args: SelectOfferVODNavArgs) {
    navigateSafely(controller, args)
}

/**
 * Navigue vers la route des [arguments][args] donnés.
 *
 * Cette fonction est sûre dans le sens où elle ignore l'erreur lancée si la destination est invalide.
 */
private fun navigateSafely(controller: NavController, args: SelectOfferVODNavArgs) {
    try {
        // The NavController throws IllegalArgumentException when the route matches no destination
        // of the graph. That case is dropped, so the call does nothing. Any other exception still
        // propagates.
        controller.navigate(args.route)
    } catch (e: IllegalArgumentException) {
        /* no-op */
    }
}
