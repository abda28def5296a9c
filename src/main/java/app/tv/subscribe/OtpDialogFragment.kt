/*
 * A bottom sheet that asks for a one-time code and uses it to subscribe the chosen option. The
 * create factory puts the access, meta option, selected option and msisdn into the arguments, and
 * readArguments copies them into fields in onViewCreated. Submitting passes the typed code to
 * TviViewModel.subscribeOption. Resending asks TviViewModel.checkOtp and branches on the result.
 * When Play services are present and catalogViewModel is enabled, an SMS consent receiver is
 * registered on view creation and registered again on each resend. A received code arrives through
 * catalogViewModel's SMS LiveData and is typed into the input. The caller learns the outcome only
 * through OtpDialogListener.
 */
package app.tv.subscribe

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.authent.model.VinciLine
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviOption
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.welvelia.android.gen8.core.BaseActivity
import com.welvelia.android.gen8.core.app.notification.NotificationViewModel
import com.welvelia.android.gen8.core.model.Gen8ServiceAccess
import app.base.BaseApplication
import app.base.R
import app.catalog.CatalogViewModel
import app.catalog.CatalogViewModel.SmsResult
import app.catalog.TviViewModel
import app.core.ActivityUtils
import app.core.AnalyticsEvents
import app.core.PlayServicesChecker
import app.extension.getStatusText
import app.extension.registerReceiverCompat
import app.extension.setGone
import app.extension.setInvisible
import app.extension.setVisible
import app.tvi.model.CatalogError
import app.ui.sheet.BottomSheetFragment
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import dialog2.ConfirmDialog
import dialog2.ConfirmDialog.ConfirmDialogListener

/**
 * Build this through create so readArguments finds its entries. Without setListener, success and
 * failure close the sheet without telling anyone.
 */
class OtpDialogFragment : BottomSheetFragment() {

    /**
     * tviViewModel is scoped to this sheet, so its requests belong to it alone. The catalog and
     * notification view models below are scoped to the activity, so SMS results and posted errors
     * are shared with the host.
     */
    private val tviViewModel: TviViewModel by viewModels(
        ownerProducer = { this },
        factoryProducer = { TviViewModel.factory })

    private val catalogViewModel: CatalogViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { CatalogViewModel.factory })

    private val notificationViewModel: NotificationViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { NotificationViewModel.getFactory() })

    /**
     * These four are filled only by readArguments. Each stays null if its key is missing, and the
     * flows that need them return early.
     */
    private var serviceAccess: Gen8ServiceAccess.Authorized? = null
    private var metaOption: TviMetaOption? = null
    private var selectedOption: TviOption? = null
    private var msisdn: String? = null

    /**
     * Holds the SMS result stream being observed, so a later registration can remove this observer
     * before observing the fresh stream; otherwise handleSmsEvent would run once per stream.
     */
    private var consentLiveData: LiveData<SmsResult>? = null

    private var accountText: TextView? = null
    private var loadingBar: ProgressBar? = null
    private var contentLayout: ConstraintLayout? = null
    private var subtitleText: TextView? = null
    private var resendButton: Button? = null
    private var resendProgress: ProgressBar? = null
    private var codeInput: EditText? = null
    private var supportButton: Button? = null

    private var vinciGroup: Group? = null

    private var submitButton: Button? = null
    private var closeButton: Button? = null
    private var errorText: TextView? = null

    private var listener: OtpDialogListener? = null

    fun setListener(listener: OtpDialogListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fr_otp_dialog, container, false)
    }

    /**
     * Hides the keyboard for whichever view in the activity has focus, since the sheet's input may
     * still own it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val v = activity?.currentFocus
        if (v != null) {
            val imm = requireActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
        // Uses the same condition as registerSmsReceiver so it only unregisters when registration
        // could have happened. The platform throws if the receiver is not registered, and that
        // exception is swallowed.
        if (PlayServicesChecker.isPlayServicesAvailable(requireContext()) && catalogViewModel.isEnabled()) {
            try {
                activity?.unregisterReceiver(smsReceiver)
            } catch (e: java.lang.Exception) {}
        }
    }

    /**
     * readArguments must run before bindAccountName and the subtitle, because both read the fields
     * it fills.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        closeButton = view.findViewById(R.id.otpButtonClose)
        resendButton = view.findViewById(R.id.otpButtonResend)
        resendProgress = view.findViewById(R.id.otpResendProgress)
        supportButton = view.findViewById(R.id.otpButtonSupport)
        submitButton = view.findViewById(R.id.otpButtonConfirm)
        codeInput = view.findViewById(R.id.otpCodeInput)
        subtitleText = view.findViewById(R.id.otpSubtitle)
        accountText = view.findViewById(R.id.otpAccount)
        errorText = view.findViewById(R.id.otpErrorText)
        loadingBar = view.findViewById(R.id.otpLoading)
        contentLayout = view.findViewById(R.id.otpContentLayout)
        closeButton?.setOnClickListener { v: View -> onCloseClick(v) }
        resendButton?.setOnClickListener { v: View -> onResendClick(v) }
        supportButton?.setOnClickListener { v: View -> onSupportClick(v) }
        submitButton?.setOnClickListener { v: View -> onSubmitClick(v) }
        val screenName = getString(R.string.s050_otp_select)
        AnalyticsEvents.trackView(screenName)
        readArguments()
        bindAccountName()
        subtitleText?.text = getString(R.string.s059_otp_cta_subtitle, msisdn)
        serviceAccess?.let { access ->
            val selectedLine = access.selectedLine
            if (selectedLine is VinciLine.VinciMobileLine) {
                vinciGroup?.setGone()
            } else {
                vinciGroup?.setVisible()
            }
        }
        // Called with the default fromInit, so nothing is unregistered before the first
        // registration.
        registerSmsReceiver()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onResendClick(view: View) {
        resendCode()
    }

    /**
     * Opens the support page and closes the sheet in the same tap.
     */
    private fun onSupportClick(view: View) {
        openSupportLink()
        dismiss()
    }

    private fun onSubmitClick(view: View) {
        val otpCode = codeInput?.text
        verifyOtp(otpCode?.toString() ?: "null")
    }

    /**
     * Registers the consent receiver again with fromInit false, which unregisters the previous one
     * first. It then swaps the resend button for a spinner and clears the old code and error
     * before asking the server.
     */
    private fun resendCode() {
        registerSmsReceiver(false)
        resendButton?.setInvisible()
        resendProgress?.setVisible()
        codeInput?.text?.clear()
        errorText?.setInvisible()
        val serviceAccess = serviceAccess ?: return
        tviViewModel.checkOtp(serviceAccess).observe(viewLifecycleOwner) { result ->
            resendButton?.setVisible()
            resendProgress?.setGone()
            when (result) {
                is DataResult.Success -> if (result.result.isSecured && result.result.msisdn
                    .isEmpty()
                ) {
                    // The result is secured with an empty msisdn, so the user is offered support
                    // instead of a code. A secured result with a number focuses the input to wait
                    // for the new SMS. An unsecured result opens the resend dialog.
                    showRetryDialog()
                } else if ((result.result.isSecured)) {
                    codeInput?.requestFocus()
                } else {
                    showResendDialog()
                }

                is DataResult.Failure -> {
                    // Web-service errors are posted as an activity-wide notification and the sheet
                    // stays open. Any other failure reports onFailure and closes the sheet. The
                    // unchecked cast treats the error payload as CatalogError.
                    val err = result.error
                    if (err is DataError.WsError<*>) {
                        @Suppress("UNCHECKED_CAST")
                        notificationViewModel.postError(
                            (err as DataError.WsError<CatalogError>).wsError.getStatusText(resources))
                    } else {
                        listener?.onFailure()
                        dismiss()
                    }
                }
            }
        }
    }

    /**
     * Shows loading first and needs all three fields from the arguments. Analytics are tracked
     * before the request. The resend dialog calls this with an empty code.
     */
    private fun verifyOtp(otpCode: String) {
        showLoading()
        val serviceAccess = serviceAccess ?: return
        val metaOption = metaOption ?: return
        val selectedOption = selectedOption ?: return
        AnalyticsEvents.trackMetaOption(requireContext(), metaOption, selectedOption)
        tviViewModel.subscribeOption(serviceAccess, metaOption.id, selectedOption.code, otpCode)
            .observe(viewLifecycleOwner) { result ->
                when (result) {
                    is DataResult.Success -> {
                        // The listener hears about success before the sheet closes.
                        listener?.onSuccess()
                        dismiss()
                    }

                    is DataResult.Failure -> {
                        val err = result.error
                        // Only a wrong code restores the form for another attempt. Every other
                        // failure reports onFailure and closes the dialog.
                        if (err is DataError.WsError<*> && err.wsError is CatalogError.InvalidOtpCodeError) {
                            // showErrorState brings back the controls that showLoading hid.
                            // errorText is shown separately because showErrorState leaves it
                            // alone, and resendCode hides it again.
                            showErrorState()
                            errorText?.setVisible()
                        } else {
                            listener?.onFailure()
                            dismiss()
                        }
                    }
                }
            }
    }

    /**
     * Hides the form and its buttons while a request runs, so the code cannot be submitted twice
     * and the sheet cannot be closed mid-request. showErrorState reverses each change.
     */
    private fun showLoading() {
        loadingBar?.setVisible()
        submitButton?.setInvisible()
        closeButton?.setInvisible()
        contentLayout?.setInvisible()
    }

    private fun showErrorState() {
        loadingBar?.setGone()
        submitButton?.setVisible()
        closeButton?.setVisible()
        contentLayout?.setVisible()
    }

    /**
     * The cast requires the application to be a BaseApplication, which provides the support URL
     * that opens in a custom tab.
     */
    private fun openSupportLink() {
        (activity?.application as BaseApplication).wifiService.getLinkUrl(requireContext()).let {
            ActivityUtils.openCustomTab(requireActivity(), it)
        }
    }

    /**
     * OK submits with an empty code through verifyOtp. Cancel closes the whole sheet, not just
     * this dialog.
     */
    private fun showResendDialog() {
        val dialog = ConfirmDialog.createWithOkAndCancel(
            requireContext(), getString(R.string.s148_otp_multiline_resend_dialog_title),
            getString(R.string.s150_otp_multiline_resend_dialog_message),
            getString(R.string.s153_otp_multiline_resend_dialog_confirm),
            getString(R.string.s152_otp_multiline_resend_dialog_cancel))

        dialog.setListener(object : ConfirmDialogListener {
            override fun onOkClicked() {
                verifyOtp("")
            }
            override fun onCancelClicked() {
                dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Both buttons close the sheet, and only OK opens the support page first.
     */
    private fun showRetryDialog() {
        val dialog = ConfirmDialog.createWithOkAndCancel(
            requireContext(), getString(R.string.s148_otp_multiline_resend_dialog_title),
            getString(R.string.s151_otp_multiline_retry_message),
            getString(R.string.s154_otp_multiline_retry_dialog_confirm),
            getString(R.string.otp_multiline_retry_dialog_cancel))

        dialog.setListener(object : ConfirmDialogListener {
            override fun onOkClicked() {
                openSupportLink()
                dismiss()
            }

            override fun onCancelClicked() {
                dismiss()
            }
        })
        dialog.show()
    }

    // Waits for the OTP SMS through the SMS User Consent API
    private fun registerSmsReceiver(fromInit: Boolean = true) {
        // The same check guards unregistering in onDestroyView, so registering and unregistering
        // stay paired.
        if (PlayServicesChecker.isPlayServicesAvailable(requireContext()) && catalogViewModel.isEnabled()) {
            // On resend the single smsReceiver instance is unregistered before it is registered
            // again below, so it is never registered twice.
            if (!fromInit) requireActivity().unregisterReceiver(smsReceiver)
            consentLiveData?.removeObservers(viewLifecycleOwner)
            // resetSmsResultLiveData supplies the stream observed from now on. It is kept in
            // consentLiveData for the next reset.
            catalogViewModel.resetSmsResultLiveData().let { smsResultLiveData ->
                smsResultLiveData.observe(viewLifecycleOwner) { res -> handleSmsEvent(res!!) }
                consentLiveData = smsResultLiveData
                val client = SmsRetriever.getClient(requireActivity())
                // Starts waiting for one consent SMS, limited to the sender configured in
                // catalogViewModel.
                client.startSmsUserConsent(catalogViewModel.tviAutoFillOtpSmsSender)
                val filter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
                // Exported, but it requires SmsRetriever.SEND_PERMISSION, so only a sender holding
                // that permission can deliver the retrieved-SMS broadcast.
                ContextCompat.registerReceiver(
                    requireActivity(), smsReceiver, filter,
                    SmsRetriever.SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED
                )
            }
        }
    }

    /**
     * OTP_RECEIVED types the extracted value into the input. SMS_RECEIVED only shows a hint toast
     * and focuses the input, leaving the user to type the code.
     */
    private fun handleSmsEvent(smsResult: SmsResult) {
        when (smsResult.type) {
            SmsResult.SmsResultType.OTP_RECEIVED -> {
                typeCode(smsResult.value)
            }

            SmsResult.SmsResultType.SMS_RECEIVED -> {
                Toast.makeText(requireContext(), getString(R.string.s168_otp_hint_message), Toast.LENGTH_LONG)
                    .show()
                codeInput?.requestFocus()
            }
        }
    }

    /**
     * An empty value starts no thread, so the input keeps what it had.
     */
    private fun typeCode(sms: String) {
        if (!TextUtils.isEmpty(sms)) {
            TypewriterThread(sms, this).start()
        }
    }

    /**
     * Only a SUCCESS status that carries a consent intent does anything. Other status codes are
     * ignored. The consent screen is launched through the host's result launcher, which requires
     * the host to be a BaseActivity. If no activity can handle the intent, the launch is dropped.
     */
    private val smsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
                val extras = intent.extras
                extras?.let {
                    val smsRetrieverStatus = BundleCompat.getParcelable(extras, SmsRetriever.EXTRA_STATUS, Status::class.java)
                    smsRetrieverStatus?.let { status ->
                        when(status.getStatusCode()) {
                            CommonStatusCodes.SUCCESS -> {
                                val consentIntent = BundleCompat.getParcelable(extras, SmsRetriever.EXTRA_CONSENT_INTENT, Intent::class.java)
                                consentIntent?.let {
                                    try {
                                        (requireActivity() as BaseActivity).getResultLauncher().launch(it)
                                    } catch (e: ActivityNotFoundException) {}
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the label the access resolves for the current context. Without an access the text is
     * left unchanged.
     */
    private fun bindAccountName() {
        val serviceAccess = serviceAccess ?: return
        accountText?.text = serviceAccess.resolveLabel(requireContext())
    }

    /**
     * Each key is read only if present, so a missing key leaves its field null rather than
     * failing.
     */
    private fun readArguments() {
        val args = requireArguments()
        if (args.containsKey(BUNDLE_PRODUCT_TSAA)) {
            serviceAccess = BundleCompat.getParcelable(args, BUNDLE_PRODUCT_TSAA, Gen8ServiceAccess.Authorized::class.java)
        }
        if (args.containsKey(BUNDLE_PRODUCT_MO)) {
            metaOption = BundleCompat.getParcelable(args, BUNDLE_PRODUCT_MO, TviMetaOption::class.java)
        }
        if (args.containsKey(BUNDLE_PRODUCT_SO)) {
            selectedOption = BundleCompat.getParcelable(args, BUNDLE_PRODUCT_SO, TviOption::class.java)
        }
        if (args.containsKey(BUNDLE_STRING_MSISDN)) {
            msisdn = args.getString(BUNDLE_STRING_MSISDN)
        }
    }

    // Types the received code into the input one character at a time
    private class TypewriterThread(private val text: String, private val fragment: OtpDialogFragment) :
        Thread() {
        /**
         * Runs on a background thread and posts each growing prefix to the UI thread, 200 ms
         * apart. For example, a four-character code appears over about 800 ms, one character per
         * step. If the fragment has no activity, the updates are skipped but the loop still runs
         * to the end.
         */
        override fun run() {
            val sb = StringBuffer()
            for (i in 0 until text.length) {
                sb.append(text[i])
                fragment.activity?.runOnUiThread {
                    showTyped(
                        fragment, sb
                    )
                }
                try {
                    sleep(200)
                } catch (e: Exception) {
                    //do nothing
                }
            }
        }

        private fun showTyped(fragment: OtpDialogFragment, sb: StringBuffer){
            // Replaces the whole input text each time instead of appending, so each update shows
            // the full prefix built so far.
            fragment.codeInput?.setText(sb.toString())
        }
    }

    /**
     * The keys are private, so only create and readArguments use them and must keep them in step.
     */
    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(OtpDialogFragment::class.java)

        private const val BUNDLE_PRODUCT_TSAA = "bkp.tsaa"
        private const val BUNDLE_PRODUCT_MO = "bkp.mo"
        private const val BUNDLE_PRODUCT_SO = "bkp.so"
        private const val BUNDLE_STRING_MSISDN = "bks.m"

        /**
         * Every value is non-null here, so a sheet built through create has all four fields after
         * readArguments.
         */
        fun create(tviServiceAccessAuthorized: Gen8ServiceAccess.Authorized, metaOption: TviMetaOption, selectedOption: TviOption, msisdn: String): OtpDialogFragment {
            val fragment = OtpDialogFragment()
            val bundle = Bundle()
            bundle.putParcelable(BUNDLE_PRODUCT_TSAA, tviServiceAccessAuthorized)
            bundle.putParcelable(BUNDLE_PRODUCT_MO, metaOption)
            bundle.putParcelable(BUNDLE_PRODUCT_SO, selectedOption)
            bundle.putString(BUNDLE_STRING_MSISDN, msisdn)
            fragment.arguments = bundle
            return fragment
        }
    }
}
