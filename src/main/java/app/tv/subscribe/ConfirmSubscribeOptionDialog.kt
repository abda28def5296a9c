/*
 * A bottom-sheet dialog that asks the user to confirm subscribing to a TV option and then runs the
 * subscription. newInstance stores the access, the option group and the chosen option as fragment
 * arguments. onViewCreated reads them back and fills in the title, prices, impact text and the
 * optional waiver and terms link. The confirm button either checks first whether an OTP is needed
 * (forceToCheckout) or subscribes directly with no code. Each final outcome goes to listener as
 * success or failure and closes the dialog, except a web-service error from the OTP check, which
 * is posted to the activity's notification model and leaves the dialog open.
 */
package app.tv.subscribe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import app.base.BaseApplication
import app.base.R
import app.catalog.TviViewModel
import app.core.ActivityUtils
import app.core.AnalyticsEvents
import app.extension.getAutoActionText
import app.extension.getStatusText
import app.extension.setGone as gone
import app.extension.setInvisible as invisible
import app.extension.setJustified as justified
import app.extension.setStrikeThrough as strikeThrough
import app.extension.setVisible as visible
import app.tvi.model.CatalogError
import app.tvi.model.TviOtpCheck
import app.beltevio.TviOptionPrices
import app.ui.binding.ConfirmSubscribeOptionDialogBinding
import app.ui.sheet.BottomSheetFragment
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviOption
import com.welvelia.android.gen8.core.app.notification.NotificationViewModel
import com.welvelia.android.gen8.core.model.Gen8ServiceAccess.Authorized
import dialog2.ConfirmDialog
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ConfirmSubscribeOptionDialog : BottomSheetFragment() {

    // -----------------------------------------------------------------------------------------------------------------
    // Attribute
    // -----------------------------------------------------------------------------------------------------------------

    private var show: ConfirmSubscribeOptionDialogBinding? = null
    /**
     * Works only between onCreateView and onDestroyView, while show is set; any access outside
     * that window throws.
     */
    private val binding: ConfirmSubscribeOptionDialogBinding
        get() = show!!

    /**
     * Set by the caller to learn the outcome. When it is null the dialog still dismisses, but
     * nobody is told the result.
     */
    var listener: TviOptionListener? = null

    /**
     * These three are filled only by restoreArguments. Each stays null if its key is missing from
     * the arguments, and the bind methods then skip the views that need it.
     */
    private var authorized: Authorized? = null
    private var metaOption: TviMetaOption? = null
    private var selectedOption: TviOption? = null

    /**
     * viewModel is scoped to this fragment and runs the OTP check and the subscription calls.
     * activityViewModel is shared with the host activity and only receives error text to display.
     */
    private val viewModel by viewModels<TviViewModel> { TviViewModel.factory }
    private val activityViewModel: NotificationViewModel by activityViewModels { NotificationViewModel.getFactory() }

    // -----------------------------------------------------------------------------------------------------------------
    // Methodes
    // -----------------------------------------------------------------------------------------------------------------

    private fun restoreArguments() {
        // requireArguments throws if no bundle was set; newInstance always sets one.
        val args = requireArguments()
        if (args.containsKey(BACKUP_AUTHORIZED_ARG)) {
            authorized = BundleCompat.getParcelable(args, BACKUP_AUTHORIZED_ARG, Authorized::class.java)
        }
        if (args.containsKey(BACKUP_META_OPTION)) {
            metaOption = BundleCompat.getParcelable(args, BACKUP_META_OPTION, TviMetaOption::class.java)
        }
        if (args.containsKey(BACKUP_OPTION)) {
            selectedOption = BundleCompat.getParcelable(args, BACKUP_OPTION, TviOption::class.java)
        }
    }

    private fun bindServiceLabel() {
        authorized?.let {
            binding.confirmSubscribeOptionDialogServiceLabel.text = it.resolveLabel(requireContext())
        }
    }

    private fun bindOptionDetails() {
        // Both values are required. If either is missing, the title, prices, impacts and confirm
        // click handler are never bound, so the confirm button does nothing.
        val mo = metaOption ?: return
        val so = selectedOption ?: return

        binding.confirmSubscribeOptionDialogTitle.text = mo.name
        bindPrices(mo, so)
        bindImpacts(mo)

        // The waiver is made visible only for retainable options, and the terms link only when
        // cgvUrl is also non-null. Neither is hidden here, so otherwise they keep their layout
        // state.
        if (mo.retainable) {
            binding.confirmSubscribeOptionDialogWaiver.visible()
            val cgvLink = mo.cgvUrl
            if (cgvLink != null) {
                binding.confirmSubscribeOptionDialogCgvLink.visible()
                binding.confirmSubscribeOptionDialogCgvLink.strikeThrough()
                binding.confirmSubscribeOptionDialogCgvLink.setOnClickListener { openCgvLink(cgvLink, it) }
            }
        }

        // The lambda captures the non-null mo and so, so onConfirmClicked never needs to re-check
        // the fields.
        binding.confirmSubscribeOptionDialogConfirmButton.setOnClickListener { onConfirmClicked(mo, so, it) }
    }

    /**
     * Each optional label is shown when its TviOptionPrices helper returns text and set to gone
     * when it returns null. The primary price uses a non-null result and is always shown.
     */
    private fun bindPrices(metaOption: TviMetaOption, selectedOption: TviOption) {
        TviOptionPrices.getNameIfEnabled(selectedOption, metaOption.retainable)?.let {
            binding.confirmSubscribeOptionDialogStarterOptionCommitment.visible()
            binding.confirmSubscribeOptionDialogStarterOptionCommitment.text = it
        } ?: run { binding.confirmSubscribeOptionDialogStarterOptionCommitment.gone() }

        TviOptionPrices.formatPriceLabel(requireContext(), selectedOption)?.let {
            binding.confirmSubscribeOptionDialogStarterOptionCrossedOutPrice.apply {
                visible()
                text = it
                // Sets the strike-through flag directly on the view's paint, so the old price is
                // drawn crossed out.
                paint.isStrikeThruText = true
            }
        } ?: run { binding.confirmSubscribeOptionDialogStarterOptionCrossedOutPrice.gone() }

        TviOptionPrices.formatPriceText(requireContext(), selectedOption).let {
            binding.confirmSubscribeOptionDialogStarterOptionPrimaryPrice.visible()
            binding.confirmSubscribeOptionDialogStarterOptionPrimaryPrice.text = it
        }

        TviOptionPrices.formatPriceDetail(requireContext(), selectedOption)?.let {
            binding.confirmSubscribeOptionDialogStarterOptionSecondaryPrice.visible()
            binding.confirmSubscribeOptionDialogStarterOptionSecondaryPrice.text = it
        } ?: run { binding.confirmSubscribeOptionDialogStarterOptionSecondaryPrice.gone() }
    }

    private fun bindImpacts(metaOption: TviMetaOption) {
        // The impacts line is hidden when getAutoActionText returns null for this option group.
        metaOption.getAutoActionText(resources)?.let {
            binding.confirmSubscribeOptionDialogImpacts.visible()
            binding.confirmSubscribeOptionDialogImpacts.text = it
        } ?: run { binding.confirmSubscribeOptionDialogImpacts.gone() }
    }

    private fun onDismissClicked(v: View) {
        dismiss()
    }

    /**
     * Replaces the confirm button with the progress bar while a request runs. showConfirmButton
     * reverses this when the dialog stays open after a result.
     */
    private fun showLoading() {
        binding.confirmSubscribeOptionDialogConfirmButton.invisible()
        binding.confirmSubscribeOptionDialogProgressBar.visible()
    }

    private fun openCgvLink(cgvLink: String, v: View) {
        ActivityUtils.openUrlOrPdf(requireActivity(), cgvLink)
    }

    private fun onConfirmClicked(metaOption: TviMetaOption, selectedOption: TviOption, view: View) {
        showLoading()
        // forceToCheckout true goes through the OTP check first. False subscribes at once with a
        // null OTP code.
        if (metaOption.forceToCheckout) {
            subscribeWithoutOtp(metaOption, selectedOption)
        } else {
            subscribeWithOtp(metaOption, selectedOption)
        }
    }

    private fun subscribeWithoutOtp(metaOption: TviMetaOption, selectedOption: TviOption) {
        val currentAuthorized = authorized
        // When authorized is null, nothing is sent and the loading state set by onConfirmClicked
        // stays on screen.
        if (currentAuthorized != null) {
            AnalyticsEvents.trackMetaOption(requireContext(), metaOption, selectedOption)

            // Observing with viewLifecycleOwner delivers results only while this dialog's view
            // exists.
            viewModel
                .checkOtp(currentAuthorized)
                .observe(viewLifecycleOwner) { result ->
                    when (result) {
                        is DataResult.Success -> {
                            val otpCheck: TviOtpCheck = result.result
                            // There are three cases. Secured with an empty msisdn shows the
                            // support notice. Secured with a msisdn opens the OTP dialog for that
                            // number. Not secured subscribes at once. In both secured cases the
                            // confirm button comes back, because this dialog stays open
                            // underneath.
                            if (otpCheck.isSecured) {
                                if (otpCheck.msisdn.isEmpty()) {
                                    showNotice()
                                    showConfirmButton()
                                } else {
                                    showOtpDialog(
                                        currentAuthorized,
                                        metaOption,
                                        selectedOption,
                                        otpCheck.msisdn
                                    )
                                    showConfirmButton()
                                }
                            } else {
                                // Passes an empty code rather than null, which sets this path
                                // apart from the direct subscribe path.
                                subscribeWithOtp(metaOption, selectedOption, "")
                            }
                        }

                        is DataResult.Failure -> {
                            // The button is restored first, so after a web-service error the user
                            // can try again from this still-open dialog.
                            showConfirmButton()
                            val error = result.error

                            if (error is DataError.WsError<*>) {
                                // The cast assumes the web-service payload of this call is a
                                // CatalogError and throws if it is not.
                                val wsError = error.wsError as CatalogError
                                activityViewModel.postError(wsError.getStatusText(resources))
                            } else {
                                // Any other failure is final: the caller is told and the dialog
                                // closes.
                                listener?.onFailure()
                                dismiss()
                            }
                        }
                    }
                }
        }
    }

    /**
     * Subscribe with OTP code (optional)
     */
    private fun subscribeWithOtp(metaOption: TviMetaOption, selectedOption: TviOption, otpCode: String? = null) {
        // otpCode is null on the direct path and "" after an unsecured OTP check. When reached
        // from subscribeWithoutOtp, trackMetaOption has already run once for the same tap.
        val currentAuthorized = authorized
        if (currentAuthorized != null) {
            AnalyticsEvents.trackMetaOption(requireContext(), metaOption, selectedOption)

            viewModel
                .subscribeOption(currentAuthorized, metaOption.id, selectedOption.code, otpCode)
                .observe(viewLifecycleOwner) { result ->
                    when (result) {
                        is DataResult.Success -> {
                            // Success and failure both close the dialog, so the loading state is
                            // never reset here; only the listener callback differs.
                            listener?.onSuccess()
                            dismiss()
                        }

                        is DataResult.Failure -> {
                            listener?.onFailure()
                            dismiss()
                        }
                    }
                }
        }
    }

    private fun showConfirmButton() {
        binding.confirmSubscribeOptionDialogConfirmButton.visible()
        binding.confirmSubscribeOptionDialogProgressBar.invisible()
    }

    private fun showOtpDialog(
        authorized: Authorized,
        metaOption: TviMetaOption,
        selectedOption: TviOption,
        msisdn: String
    ) {
        // The OTP dialog runs the subscription with the code. Its three outcomes all reach this
        // dialog's listener and close it, and a cancel is reported as a failure.
        OtpDialogFragment.create(authorized, metaOption, selectedOption, msisdn)
            .apply {
                setListener(object : OtpDialogListener {
                    override fun onFailure() {
                        this@ConfirmSubscribeOptionDialog.listener?.onFailure()
                        this@ConfirmSubscribeOptionDialog.dismiss()
                    }

                    override fun onSuccess() {
                        this@ConfirmSubscribeOptionDialog.listener?.onSuccess()
                        this@ConfirmSubscribeOptionDialog.dismiss()
                    }

                    override fun onCancel() {
                        this@ConfirmSubscribeOptionDialog.listener?.onFailure()
                        this@ConfirmSubscribeOptionDialog.dismiss()
                    }
                })
            }.also {
                // Shown through childFragmentManager, so it is tied to this dialog's lifetime; the
                // tag is this class's simple name.
                it.show(childFragmentManager, ConfirmSubscribeOptionDialog::class.java.simpleName)
            }
    }

    private fun openSupportLink() {
        // The support URL comes from the application's wifiService. A custom tab opens only when
        // that URL is non-null.
        val wifi = (activity?.application as BaseApplication).wifiService.getLinkUrl(requireContext())
        if (wifi != null) {
            ActivityUtils.openCustomTab(requireActivity(), wifi)
        }
    }

    /**
     * Shown when the OTP check is secured but has no msisdn to send a code to. Only OK has a
     * handler, and it opens the support link; the other button only closes the notice.
     */
    private fun showNotice() {
        val dlg = ConfirmDialog.createWithOkAndCancel(
            requireContext(),
            getString(R.string.ic_title),
            getString(R.string.dc_message),
            getString(R.string.jc_support),
            getString(R.string.n_exit)
        )
        dlg.setListener(object : ConfirmDialog.ConfirmDialogListener {
            override fun onOkClicked() {
                openSupportLink()
            }
        })
        dlg.show()
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Override methods
    // -----------------------------------------------------------------------------------------------------------------

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding lives from here until onDestroyView clears it.
        show = ConfirmSubscribeOptionDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference lets the old view tree be released while the fragment instance
        // may live on.
        show = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The close button dismisses with no listener callback, so the caller gets neither success
        // nor failure.
        binding.confirmSubscribeOptionDialogCloseButton.setOnClickListener(::onDismissClicked)
        binding.confirmSubscribeOptionDialogWaiver.justified()

        AnalyticsEvents.trackView(getString(R.string.confirm_subscribe_option_screen))
        // The arguments must be restored before the bind calls below, because those read the
        // restored fields.
        restoreArguments()
        bindServiceLabel()
        bindOptionDetails()
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Public / Static
    // -----------------------------------------------------------------------------------------------------------------

    companion object Factory {
        private val LOG: Logger = LoggerFactory.getLogger(ConfirmSubscribeOptionDialog::class.java)

        /**
         * newInstance writes these keys and restoreArguments reads them, so the two must stay the
         * same.
         */
        private const val BACKUP_AUTHORIZED_ARG = "bkp.tsaa"
        private const val BACKUP_META_OPTION = "bkp.mo"
        private const val BACKUP_OPTION = "bkp.so"

        /**
         * Public factory
         */
        fun newInstance(
            tviServiceAccessAuthorized: Authorized,
            metaOption: TviMetaOption,
            selectedOption: TviOption
        ): ConfirmSubscribeOptionDialog {
            // Storing the values as fragment arguments means they are restored when the
            // FragmentManager re-creates the dialog, unlike values passed through a constructor or
            // fields.
            return ConfirmSubscribeOptionDialog().apply {
                val args = Bundle()
                args.putParcelable(BACKUP_AUTHORIZED_ARG, tviServiceAccessAuthorized)
                args.putParcelable(BACKUP_META_OPTION, metaOption)
                args.putParcelable(BACKUP_OPTION, selectedOption)
                arguments = args
            }
        }
    }
}
