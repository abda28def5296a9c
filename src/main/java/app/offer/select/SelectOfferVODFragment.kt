/*
 * Shows a Compose screen for choosing a video-on-demand rent or purchase offer and reports the
 * accepted choice back to a listener. A caller first builds an arguments bundle with
 * buildArguments and then creates the fragment with newInstance. The view model is built from that
 * bundle, and its offers flow feeds the embedded nav host. Callbacks from the nav host change the
 * action bar title, fetch content options after a successful rent or purchase, or pop this
 * fragment. The stored nav controller lets isChecked pop the inner navigation before the outer
 * one.
 */
package app.offer.select

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.BundleCompat
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import app.base.ResourceIds
import app.browse.ImageFormat
import app.content.Universe
import app.core.text.Checkable
import app.core.text.creationExtrasOf
import app.extension.getCommonProviderName
import app.extension.getCommonTitle
import app.extension.getCommonType
import app.navigation.SelectOfferVODNavArgs
import app.navigation.SelectOfferVODNavHost
import app.offer.quality.PurchaseMode
import app.offers.model.toContentTitleData
import app.product.Gen8ContentOptions
import app.theme3.Gen8Theme
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.core.app.fip.content.details.model.OfferItemModel
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

/**
 * Fragment showing the VOD offer selection screen (rent or purchase).
 */
class SelectOfferVODFragment : Fragment(), Checkable {

    /**
     * Listener for offer selection results.
     */
    interface OfferSelectionListener {
        /**
         * Called with the [Gen8ContentOptions] fetched once a rent or purchase has succeeded.
         * @param gen8ContentOptions The fetched content options.
         * @param contentId The content ID associated with the selection.
         */
        fun onOfferAccepted(gen8ContentOptions: Gen8ContentOptions, contentId: String)
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(SelectOfferVODFragment::class.java)

        /**
         * Builds the view model's creation extras from the fragment arguments. Parameters are null
         * when there is no bundle, or when the content id or universe is missing. Missing offers
         * become an empty list.
         */
        private fun createViewModelExtras(fragment: SelectOfferVODFragment): CreationExtras {
            val args = fragment.arguments
            val parameters = args?.let {
                val listOffers = BundleCompat.getParcelableArrayList(it, BKS_OFFERS, OfferItemModel::class.java) ?: emptyList()
                val contentIdFromBundle = it.getString(BKS_CONTENT_ID)
                // Universe.valueOf throws IllegalArgumentException if the stored name matches no
                // entry.
                val universeFromBundle = it.getString(BKS_UNIVERSE)?.let { Universe.valueOf(it) }

                if (contentIdFromBundle != null && universeFromBundle != null) {
                    OffersViewModel.Parameters(
                        offers = listOffers,
                        contentId = contentIdFromBundle,
                        universe = universeFromBundle
                    )
                } else null
            }

            return creationExtrasOf(parameters, fragment)
        }

        /**
         * These keys are shared by buildArguments, createViewModelExtras and onCreateView, so any
         * rename must be made in all three.
         */
        private const val BKS_CONTENT_ID = "bks_content_id"
        private const val BKS_OFFERS = "bks_offers"
        private const val BKS_UNIVERSE = "bks_universe"
        private const val BKS_DISPLAY_FORMAT = "bks_display_format"

        /**
         * Builds the arguments bundle for this fragment from [contentDetails]
         * and its [offers].
         */
        fun buildArguments(
            contentDetails: ContentDetails,
            offers: List<OfferItemModel>
        ): Bundle {
            // The three common values taken from the offers go into the nav args under the
            // parameter names shown here, in this order.
            val providerId = offers.getCommonType()
            val groupId = offers.getCommonProviderName()
            // Movies and packs get a 2:3 image format, and series, seasons and episodes get 16:9.
            // Any other content gets null, so no format key is written and onCreateView falls back
            // to FORMAT_1_1.
            val format = when {
                contentDetails.isMovie || contentDetails.isPack -> ImageFormat.FORMAT_2_3
                contentDetails.isSerie || contentDetails.isSeason || contentDetails.isEpisode -> ImageFormat.FORMAT_16_9
                else -> null
            }

            val offerTitle = offers.getCommonTitle()
            val defaultContentTitle = contentDetails.toContentTitleData()
            
            // When the offers share no provider name, the season and episode numbers are cleared
            // from the title. Otherwise the full title from the content details is kept.
            val contentTitle = if (groupId == null) {
                defaultContentTitle.copy(
                    seasonNumber = null,
                    episodeNumber = null
                )
            } else {
                defaultContentTitle
            }

            val navArgs = SelectOfferVODNavArgs(
                groupId = groupId,
                offerType = providerId,
                providerId = offerTitle,
                contentTitle = contentTitle
            )

            // The nav args are written with saveToBundle, and onCreateView reads them back with
            // SelectOfferVODNavArgs.fromBundle to get the first route.
            return Bundle().apply {
                navArgs.saveToBundle(this)
                putParcelableArrayList(BKS_OFFERS, ArrayList(offers))
                format?.let { putString(BKS_DISPLAY_FORMAT, it.name) }
                putString(BKS_UNIVERSE, contentDetails.universe.name)
                putString(BKS_CONTENT_ID, contentDetails.id)
            }
        }

        /**
         * Creates a new instance of [SelectOfferVODFragment] with the given
         * [arguments] and [listener].
         */
        fun newInstance(arguments: Bundle, listener: OfferSelectionListener): SelectOfferVODFragment =
            SelectOfferVODFragment().apply {
                // The listener is held only in the instance field, not in the arguments bundle.
                this.arguments = arguments
                this.listener = listener
            }
    }

    /**
     * Both fields start out null. The listener is set by newInstance, and navController is set
     * during the first composition.
     */
    private var listener: OfferSelectionListener? = null
    private var navController: NavHostController? = null

    /**
     * The view model is created lazily on first access. Its extras come from the arguments at that
     * moment, so the arguments must already be set.
     */
    private val viewModel: OffersViewModel by viewModels(
        factoryProducer = { OffersViewModel.factory },
        extrasProducer = { SelectOfferVODFragment.createViewModelExtras(this) }
    )

    /**
     * This returns the value stored under BKS_CONTENT_ID. The nav host receives that value as
     * contentId.
     */
    private fun parseContentId(bundle: Bundle?): String? =
        bundle?.getString(BKS_CONTENT_ID)

    /**
     * Pops the top entry of the parent fragment manager's back stack, which leaves this screen
     * when the fragment was added to that stack.
     */
    private fun navigateBack() {
        parentFragmentManager.popBackStack()
    }

    private fun onCancelSelection() {
        navigateBack()
    }

    /**
     * Updates the action bar title based on the offer type.
     */
    private fun onOffersTypeChanged(offerType: PurchaseMode?) {
        // A null offer type selects the generic title, and each purchase mode selects its own
        // string resource.
        val title = when (offerType) {
            PurchaseMode.RENT -> getString(ResourceIds.offer_selection_title_rent)
            PurchaseMode.PURCHASE -> getString(ResourceIds.offer_selection_title_purchase)
            null -> getString(ResourceIds.offer_selection_title)
        }
        // The title is applied only when the host activity is a FipActivity; any other host is
        // left unchanged.
        setActivityTitle(title)
    }

    /**
     * Finalizes the offer selection: fetch options and notify listener.
     */
    private fun onRentOrPurchaseSucceed(contentId: String) {
        // The coroutine runs in the fragment's lifecycle scope and is cancelled if the fragment is
        // destroyed. On success the listener is notified before the screen is popped. On failure
        // nothing happens, so the screen stays open.
        lifecycleScope.launch {
            when (val result = viewModel.fetchOffers()) {
                is DataResult.Success -> {
                    listener?.onOfferAccepted(result.result, contentId)
                    navigateBack()
                }
                is DataResult.Failure -> {}
            }
        }
    }

    /**
     * Sets up a [MenuProvider] that hides the action bar menu for this fragment.
     */
    @Suppress("DEPRECATION")
    private fun setupMenu() {
        (requireActivity() as MenuHost).addMenuProvider(
            object : MenuProvider {
                // No items are added; the provider exists only to hide items that others add.
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) { /* no action */ }
                override fun onPrepareMenu(menu: Menu) {
                    // Every item currently in the menu is hidden each time the menu is prepared.
                    // Returning false from onMenuItemSelected lets other providers handle any
                    // click.
                    for (i in 0 until menu.size()) {
                        menu.getItem(i).isVisible = false
                    }
                }
                override fun onMenuItemSelected(menuItem: MenuItem): Boolean = false
            },
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )
    }

    /**
     * Updates the Activity title.
     */
    private fun setActivityTitle(title: String) {
        (activity as? FipActivity)?.let { it.setActionBarTitle(title) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is built in code as a ComposeView, with no XML layout.
        return ComposeView(requireContext()).apply {
            // Dispose the composition when the view tree's lifecycle owner is destroyed
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

            // The content id is read once when the view is created. If it is null, the success
            // callback below does nothing.
            val contentId = parseContentId(arguments)

            // Parse ImageFormat from string
            val format = arguments?.getString(BKS_DISPLAY_FORMAT)?.let { ImageFormat.valueOf(it) } ?: ImageFormat.FORMAT_1_1

            // ImageFormat.valueOf above throws if the stored format name is unknown.
            setContent {
                // The remembered controller persists across recompositions. It is copied into the
                // field so that isChecked can pop the inner back stack.
                val localNavController = rememberNavController()
                navController = localNavController

                Gen8Theme {
                    Surface {
                        // Collecting the flow as state recomposes the nav host whenever the offer
                        // list changes.
                        val offers by viewModel.offersFlow.collectAsState()
                        // The start route comes from the nav args that buildArguments saved into
                        // this fragment's bundle.
                        SelectOfferVODNavHost(
                            navController = localNavController,
                            firstDestination = SelectOfferVODNavArgs.fromBundle(arguments).route,
                            offers = offers,
                            displayFormat = format,
                            onOffersTypeChanged = ::onOffersTypeChanged,
                            onRentOrPurchaseSucceed = { contentId?.let(::onRentOrPurchaseSucceed) },
                            onCancelSelection = ::onCancelSelection
                        )
                    }
                }
            }
        }
    }

    /**
     * The menu is set up here rather than in onCreate because setupMenu needs viewLifecycleOwner.
     * With state RESUMED, items stay hidden only while the view is resumed, and the provider is
     * removed when the view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupMenu()
    }

    // Pops the embedded navigation back stack; returns true when a destination was popped
    override fun isChecked(): Boolean = navController?.popBackStack() ?: false
}
