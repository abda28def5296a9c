/*
 * Shows one TviMetaOption in a bottom sheet and lets the user confirm a subscription to one of its
 * TviOption entries. On view creation the fragment finds its views, reads the service access and
 * meta option from the arguments, binds that meta option straight away, then asks TviViewModel for
 * the full details. A successful result replaces metaOption, channels and siCodeContents and binds
 * everything again, including the grid of included channels and contents. When there are several
 * options they appear as radio rows tracked in optionButtons, and onOptionChecked keeps only one
 * of them checked. Confirming opens ConfirmSubscribeOptionDialog, and its outcome is passed to the
 * host through ActionListener before the sheet dismisses itself.
 */
package app.tv.subscribe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.BundleCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.browse.TileSize
import app.catalog.TviViewModel
import app.content2.ContentAdapter
import app.content2.IncludedContent
import app.core.AnalyticsEvents
import app.extension.ImageUtils
import app.extension.StringExtension.fromHtmlSafe
import app.extension.getAutoActionText
import app.extension.setGone
import app.extension.setInvisible
import app.extension.setVisible
import app.tvi.model.CatalogError
import app.tvi.model.TviChannel
import app.tvi.model.TviOptionDetails
import app.beltevio.TviOptionPrices
import app.ui.sheet.BottomSheetFragment
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviOption
import com.dalrera.android.tv.tvi.model.TviSiCodeContent
import com.bumptech.glide.Glide
import com.welvelia.android.gen8.core.model.Gen8ServiceAccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

/**
 * Bottom sheet for presenting a [TviMetaOption] and allowing user to choose an [TviOption]
 *
 */
class TviOptionFragment : BottomSheetFragment(true) {


    /**
     * Every call on the host goes through listener?., so with no listener set the dialog outcomes
     * only dismiss the sheet.
     */
    var listener: ActionListener? = null

    /**
     * What the option sheet tells its host: go to the live channel of the option or to its store
     * after a subscription, the subscription changed (nothing to open), or the user gave up.
     */
    interface ActionListener {
        fun onGoToLive(serviceAccess: Gen8ServiceAccess.Authorized)
        fun onGoToStore()
        fun onSubscriptionChanged()
        /**
         * Has an empty default body, so hosts may leave it out; it is called when the confirmation
         * dialog reports a failure.
         */
        fun onCancel() {}
    }

    fun setActionListener(listener: ActionListener?) {
        this.listener = listener
    }

    /**
     * Read from the arguments only; loadOptions and onConfirmClick do nothing while this or
     * metaOption is null.
     */
    private var serviceAccess: Gen8ServiceAccess.Authorized? = null
    /**
     * Starts as the argument value and is replaced by the metaOption of a successful details
     * result.
     */
    private var metaOption: TviMetaOption? = null

    private var confirmButton: Button? = null
    private var composeView: ComposeView? = null
    private var recyclerView: RecyclerView? = null
    private var progressBar: ProgressBar? = null
    private var footerText: TextView? = null
    private var errorText: TextView? = null

    private var titleText: TextView? = null
    private var subtitleText: TextView? = null
    private var logoImage: ImageView? = null
    private var priceText: TextView? = null
    private var oldPriceText: TextView? = null
    private var detailText: TextView? = null
    private var extraText: TextView? = null
    private var optionsGroup: RadioGroup? = null
    private var badgeText: TextView? = null
    private var optionsLabel: TextView? = null

    /**
     * Radio buttons of the current rows, in display order, where each button's id equals its index
     * here; cleared before every rebuild so the ids start again at 0.
     */
    private val optionButtons: ArrayList<RadioButton> = ArrayList()

    /**
     * Both lists stay empty until a successful result; they decide whether the grid is shown and
     * where the user goes after subscribing.
     */
    private var channels = emptyList<TviChannel>()
    private var siCodeContents = emptyList<TviSiCodeContent>()

    private val viewModel: TviViewModel by viewModels { TviViewModel.factory }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.tviml_sheet_option, container, false)
    }

    /**
     * Add an option row to the options group
     */
    private fun addOptionView(tviOption: TviOption) {
        // The group is passed only for layout params with attach set to false; the row is added to
        // the group at the end of this method.
        val itemView = LayoutInflater.from(requireContext()).inflate(
            R.layout.tviml_option_item,
            optionsGroup,
            false
        )

        val optionRadioButton = itemView.findViewById<RadioButton>(R.id.selected)!!
        optionRadioButton.apply {
            // The id is the count so far, so rows get ids 0, 1, 2 in sorted order, and the tag
            // lets onOptionChecked and onConfirmClick map a button back to its option.
            id = optionButtons.size
            tag = tviOption
        }

        // A tap anywhere on the row checks its radio button; onOptionClick writes only when the
        // button is unchecked, so tapping a checked row fires no change.
        itemView.setOnClickListener {
            onOptionClick(optionRadioButton, it)
        }
        optionRadioButton.setOnCheckedChangeListener { buttonView, isChecked ->
            onOptionChecked(tviOption, buttonView, isChecked)
        }

        itemView.findViewById<TextView>(R.id.option_title)!!.text = tviOption.label
        itemView.findViewById<TextView>(R.id.option_price)!!.text = TviOptionPrices.formatPriceText(requireContext(), tviOption)

        val detail = TviOptionPrices.formatPriceDetail(requireContext(), tviOption)
        itemView.findViewById<TextView>(R.id.option_extra_price)!!.apply {
            if (detail != null) {
                text = detail
                setVisible()
            } else {
                setGone()
            }
        }

        itemView.findViewById<TextView>(R.id.option_old_price)!!.apply {
            val discount = TviOptionPrices.formatPriceLabel(requireContext(), tviOption)
            if (discount != null) {
                text = discount
                // The label from formatPriceLabel is drawn struck through.
                paint.isStrikeThruText = true
                setVisible()
            } else {
                setGone()
            }
        }

        // Recorded only after the row is fully bound, just before the row joins the group.
        optionButtons.add(optionRadioButton)

        optionsGroup?.addView(itemView)
    }

    /**
     * Click on an option
     */
    private fun onOptionClick(button: RadioButton, v: View) {
        if (!button.isChecked) {
            button.isChecked = true
        }
    }

    /**
     * Handle option compound button check status changes
     */
    private fun onOptionChecked(tviOption: TviOption, buttonView: CompoundButton, isChecked: Boolean) {
        // Exclusivity is kept by hand: every other button, matched by tag, is set unchecked, and
        // their own callbacks then get isChecked false and do nothing, so this does not recurse.
        // Any check enables confirm, which starts disabled when there are several options.
        if (isChecked) {
            val buttonsToUncheck = optionButtons.filter { it.tag != tviOption }
            for (item in buttonsToUncheck) {
                item.isChecked = false
            }
            confirmButton?.isEnabled = true
        }
    }

    /**
     *  Bind the [TviMetaOption] to the result views
     */
    private fun bindMetaOption() {
        // With a null metaOption the whole header is skipped, but the channel section below still
        // runs.
        metaOption?.apply {

            titleText?.text = name

            // Each characteristic is trimmed, formatted with accessbase_cs_format and appended;
            // for example "HD " and "4K" give format("HD") followed by format("4K"). With no
            // characteristics, shortDescription is used. Either way the text is parsed as HTML by
            // fromHtmlSafe.
            subtitleText?.text = (
                if (characteristics.isNotEmpty()) {
                    var result = ""
                    characteristics.forEach { characteristic ->
                        result += getString(
                            R.string.accessbase_cs_format,
                            characteristic.trim()
                        )
                    }
                    if ("".isNotEmpty()) {
                        result = "" + getString(R.string.accessbase_cs_format_wrap, result)
                    }
                    result
                } else {
                    shortDescription
                }
            ).fromHtmlSafe()

            // The placeholder drawable shows while the image loads and also stands in when loading
            // fails.
            logoImage?.let { image ->
                Glide.with(requireContext())
                    .load(smallPicUrl?.let { ImageUtils.appendImageSize(it, requireContext(), TileSize.EXTRA_TALL) })
                    .placeholder(R.drawable.option_logo_placeholder)
                    .error(R.drawable.option_logo_placeholder)
                    .into(image)
            }

            // The header prices all come from the single option that cheapestOption picks; each
            // line shows its view when its text is non-null and hides it otherwise.
            val cheapest = TviOptionPrices.cheapestOption(this)

            TviOptionPrices.getNameIfEnabled(cheapest, retainable)?.let { trailer ->
                priceText?.text = trailer
                priceText?.setVisible()
            } ?: priceText?.setGone()

            TviOptionPrices.formatPriceLabel(requireContext(), cheapest)?.let { discount ->
                oldPriceText?.text = discount
                oldPriceText?.paint?.isStrikeThruText = true
                oldPriceText?.setVisible()
            } ?: oldPriceText?.setGone()

            // formatPriceText is used without a null check here, so the detail line is always
            // shown.
            TviOptionPrices.formatPriceText(requireContext(), cheapest).let { trailer ->
                detailText?.text = trailer
                detailText?.setVisible()
            }

            TviOptionPrices.formatPriceDetail(requireContext(), cheapest)?.let { extra ->
                extraText?.text = extra
                extraText?.setVisible()
            } ?: extraText?.setGone()

            if (TviOptionPrices.hasPrice(cheapest)) {
                badgeText?.setVisible()
            } else {
                badgeText?.setGone()
            }

            // With several options, confirm stays disabled until a row is checked, and the rows
            // are rebuilt from scratch sorted by ascending effective price: prices 9.99, 4.99 and
            // 14.99 become rows 4.99 (id 0), 9.99 (id 1) and 14.99 (id 2). Otherwise confirm is
            // enabled at once and onConfirmClick uses options[0].
            if (options.size > 1) {
                confirmButton?.isEnabled = false
                optionsLabel?.setVisible()

                optionButtons.clear()
                optionsGroup?.removeAllViews()
                options
                    .sortedWith { o1, o2 -> compareValues(o1.price.effectivePrice, o2.price.effectivePrice) }
                    .forEach { tviOption -> addOptionView(tviOption) }
                optionsGroup?.setVisible()
            } else {
                confirmButton?.isEnabled = true
                optionsLabel?.setGone()
                optionsGroup?.setGone()
            }

            // The footer text comes from getAutoActionText on the meta option and is hidden when
            // that returns null.
            getAutoActionText(resources)?.let { footer ->
                footerText?.text = footer
                footerText?.setVisible()
            } ?: footerText?.setGone()

        }

        // Bind the channel section
        if (channels.isEmpty() && siCodeContents.isEmpty()) {
            recyclerView?.setInvisible()
        } else {

            val spanCount = resources.getInteger(R.integer.browse_card_width_span_count)

            // The channel list and the SI code list each get their own adapter with their own
            // title string, and ConcatAdapter shows the channel block first.
            val channelAdapter = ContentAdapter(
                spanCount,
                R.string.tvi_option_included_channels,
                channels.map { IncludedContent(it.name, it.logoUrl) }
            )

            val siCodeAdapter = ContentAdapter(
                spanCount,
                R.string.tvi_option_included_contents,
                siCodeContents.map { IncludedContent(it.title, it.logoUrl) }
            )

            val layoutManager = GridLayoutManager(requireContext(), spanCount)
            // Positions 0 and channelAdapter.itemCount, the first position of each adapter's
            // block, take the full width, and all others take one span. For example, with
            // spanCount 4 and 6 channel items, positions 0 and 6 span 4 columns. With no channel
            // items, only position 0 is full width.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (position == 0 || channelAdapter.itemCount > 0 && position == channelAdapter.itemCount) {
                        layoutManager.spanCount
                    } else 1
                }
            }
            recyclerView?.layoutManager = layoutManager

            val concatAdapter = ConcatAdapter(channelAdapter, siCodeAdapter)

            recyclerView?.adapter = concatAdapter

            progressBar?.setGone()
            recyclerView?.setVisible()
        }
    }

    /**
     * Read fragment arguments
     */
    private fun readArguments() {
        // requireArguments throws when no arguments are set; newInstance always sets both keys. A
        // missing key leaves its field null.
        val args = requireArguments()

        if (args.containsKey(BUNDLE_KEY_TSAA)) {
            serviceAccess = BundleCompat.getParcelable(args, BUNDLE_KEY_TSAA, Gen8ServiceAccess.Authorized::class.java)
        }
        if (args.containsKey(BUNDLE_KEY_META_OPTION)) {
            metaOption = BundleCompat.getParcelable(args, BUNDLE_KEY_META_OPTION, TviMetaOption::class.java)
        }
    }

    /**
     * Setup view model and load option info
     */
    private fun loadOptions() {
        // Local copies allow smart casts of the mutable properties.
        val serviceAccess = serviceAccess
        val metaOption = metaOption
        if (serviceAccess != null && metaOption != null) {
            progressBar?.setVisible()

            // Observed with viewLifecycleOwner so updates stop when the view is destroyed; this
            // runs once per view, from onViewCreated.
            viewModel.getOptionDetails(serviceAccess, metaOption.id).observe(viewLifecycleOwner) { result ->
                handleResult(result)
            }
        }
    }

    /**
     * Process an [DataResult] from [TviViewModel]
     */
    private fun handleResult(result: DataResult<TviOptionDetails>) {
        // The progress bar is hidden for both success and failure.
        progressBar?.setGone()

        when (result) {
            is DataResult.Success -> {
                result.result.apply {

                    // Inside apply, the qualified this assigns the fragment's fields from the
                    // result's properties of the same names.
                    this@TviOptionFragment.metaOption = this.metaOption
                    this@TviOptionFragment.channels = this.channels
                    this@TviOptionFragment.siCodeContents = this.siCodes

                    bindMetaOption()
                }
            }
            is DataResult.Failure -> {
                // Only NotEligibleAroError changes the screen, by disabling confirm and showing
                // the error text; any other failure leaves the views as bound from the arguments.
                when (val error = result.error) {
                    is DataError.WsError<*> -> when (error.wsError) {
                        is CatalogError.NotEligibleAroError -> {
                            confirmButton?.isEnabled = false
                            errorText?.setVisible()
                        }
                        else -> {
                            // Silence...
                        }
                    }
                    else -> {
                        // Silence...
                    }
                }
            }
        }
    }

    /**
     * Click on confirm action
     */
    private fun onConfirmClick(v: View) {
        val serviceAccess = serviceAccess
        val metaOption = metaOption
        if (serviceAccess != null && metaOption != null) {

            // With one option, that option is used directly; otherwise the checked row's tag is
            // used. Confirm is enabled for several options only after a row is checked.
            val dialog = if (metaOption.options.size == 1) {
                ConfirmSubscribeOptionDialog.newInstance(serviceAccess, metaOption, metaOption.options[0])
            } else {
                val tviOption = optionButtons.first { it.isChecked }.tag as TviOption
                ConfirmSubscribeOptionDialog.newInstance(serviceAccess, metaOption, tviOption)
            }

            // The callbacks capture the local serviceAccess and read channels and siCodeContents
            // as they stand when the dialog reports back.
            dialog.listener = (
                object : TviOptionListener {

                    override fun onSuccess() {
                        // After saving, the first channel takes priority. Without channels, a
                        // store is looked up from the first SI code, and onSubscriptionChanged is used when there
                        // is nothing to select.
                        if (channels.isNotEmpty())  {
                            listener?.onGoToLive(serviceAccess)
                            dismiss()
                        } else if (siCodeContents.isNotEmpty()) {
                            // The view's lifecycleScope cancels this lookup if the view is
                            // destroyed before it finishes; the listener calls and dismiss switch
                            // back to Main.
                            val coroutineScope = viewLifecycleOwner.lifecycleScope
                            coroutineScope.launch(Dispatchers.IO) {
                                val siCode = siCodeContents[0].siCode
                                // Only whether a store was found matters; its value is not passed
                                // to the host.
                                val store = viewModel.fetchOptions(siCode)
                                if (store != null) {
                                    withContext(Dispatchers.Main) {
                                        listener?.onGoToStore()
                                        dismiss()
                                    }
                                } else {
                                    withContext(Dispatchers.Main) {
                                        listener?.onSubscriptionChanged()
                                        dismiss()
                                    }
                                }
                            }
                        } else {
                            listener?.onSubscriptionChanged()
                            dismiss()
                        }
                    }

                    override fun onFailure() {
                        listener?.onCancel()
                        dismiss()
                    }
                }
            )
            // Shown in the child fragment manager, with the class's simple name as tag.
            dialog.show(childFragmentManager, TviOptionFragment::class.java.simpleName)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Drops buttons from any earlier view, since a new view gets freshly inflated rows.
        optionButtons.clear()

        confirmButton = view.findViewById(R.id.confirm)
        composeView = view.findViewById(R.id.compose_view)
        recyclerView = view.findViewById(R.id.channels)
        progressBar = view.findViewById(R.id.progress_bar)
        footerText = view.findViewById(R.id.footer_text)
        errorText = view.findViewById(R.id.error_text)

        titleText = view.findViewById(R.id.title)
        subtitleText = view.findViewById(R.id.subtitle)
        logoImage = view.findViewById(R.id.image)
        priceText = view.findViewById(R.id.price)
        oldPriceText = view.findViewById(R.id.old_price)
        detailText = view.findViewById(R.id.detail)
        extraText = view.findViewById(R.id.extra_price)
        optionsGroup = view.findViewById(R.id.options)
        badgeText = view.findViewById(R.id.badge)
        optionsLabel = view.findViewById(R.id.options_label)

        confirmButton?.setOnClickListener(::onConfirmClick)

        // The content comes from TviOptionComposables.Content.get().
        composeView?.setContent(TviOptionComposables.Content.get())

        AnalyticsEvents.trackView(getString(R.string.analytics_view_tvi_option))

        // Order matters: arguments must be read before bindMetaOption and loadOptions use
        // metaOption and serviceAccess.
        readArguments()
        bindMetaOption()
        loadOptions()
    }

    companion object {

        private const val BUNDLE_KEY_TSAA = "bkp.tsaa"

        private const val BUNDLE_KEY_META_OPTION = "bkp.mo"

        private val LOG = LoggerFactory.getLogger(TviOptionFragment::class.java)

        /**
         * Create a [TviOptionFragment] for the given service access and meta option
         */
        fun newInstance(
            tviServiceAccessAuthorized: Gen8ServiceAccess.Authorized,
            metaOption: TviMetaOption
        ): TviOptionFragment {
            // Both parcelables are stored under the keys that readArguments looks for.
            return TviOptionFragment()
                .apply {
                    arguments = Bundle().apply {
                        this.putParcelable(BUNDLE_KEY_TSAA, tviServiceAccessAuthorized)
                        this.putParcelable(BUNDLE_KEY_META_OPTION, metaOption)
                    }
                }
        }
    }
}
