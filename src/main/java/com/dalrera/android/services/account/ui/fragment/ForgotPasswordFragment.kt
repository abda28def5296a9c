package com.dalrera.android.services.account.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.Observer
import com.dalrera.android.services.account.ui.R
import com.dalrera.android.services.account.ui.model.LoginAccountProvider
import com.dalrera.android.services.authent.model.ResetMedia
import databinding.FragmentForgotPasswordBinding
import errors.ErrorMessageResolver
import org.slf4j.LoggerFactory
import login.LoginHost
import login.LoginLinkListener
import loginlinks.setupLoginLinks
import profile.ProfilePsw
import services.AccountServices

/**
 * Fragment that is displayed for the user to provide its login and launch a reset password process.
 */
internal open class ForgotPasswordFragment : Fragment(), LoginLinkListener {

    private var binding: FragmentForgotPasswordBinding? = null

    /**
     * The current provided login
     */
    private var login: String? = null

    /**
     * The current accoun provider
     */
    private var accountProvider: LoginAccountProvider? = null

    /**
     * Listener reference to communicate with the host Activity.
     * Null if host doesn't exists.
     */
    private var listener: LoginHost? = null

    /**
     * List of reset medias
     */
    private var resetMedias: List<ResetMedia> = arrayListOf()

    // Reset profil Psw
    private var profilPsw: ProfilePsw? = ProfilePsw.SFR

    /**
     * Text changes watcher. It cleans up the error and the medias layout.
     */
    private val textWatcher = object : TextWatcher {

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
            // NOP
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
            // Clearing login here is what forces the next submit to fetch medias again rather than
            // reset with a stale list.
            setLogin(null)

            binding?.apply {
                tfLayout.error = null
                medias.visibility = View.GONE
                mediasTitle.visibility = View.GONE
            }
        }

        override fun afterTextChanged(s: Editable) {
            // NOP
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FragmentForgotPasswordBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LoginHost) {
            listener = context
        } else {
            // The host Activity must implement LoginHost, otherwise attaching fails straight away.
            throw IllegalArgumentException("Activity should implements " + LoginHost::class.java.name)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This detaches listeners so the views don't keep calling into this fragment after it has
        // been destroyed.
        unbind()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {

            // Apply animation to radio group
            medias.layoutAnimation = LayoutAnimationController(AnimationUtils.loadAnimation(context, R.anim.account_lad_fragment_forgot_password_radio)).apply {
                // With the reverse order, the last radio button is animated first.
                order = LayoutAnimationController.ORDER_REVERSE
            }

            // Enable user input change
            tfEditText.addTextChangedListener(textWatcher)

            // submit button
            go.setOnClickListener { onSubmitClick(this, this@ForgotPasswordFragment, it) }

            // This must run before the block below, because it sets accountProvider; without
            // arguments no title or links are shown.
            readArguments(arguments)

            // Display account provider info
            accountProvider?.let { accountProvider ->

                // Customized text
                bsmTitle.text = getString(R.string.ad_lad_fragment_forgot_password_title, getString(accountProvider.brandResId))

                // First eligible login link
                val links: MutableList<LoginAccountProvider.LoginLink> = mutableListOf()
                // At most one link is kept: the first one whose interaction is not 1.
                for (link in accountProvider.loginLinkList) {
                    if (link.interaction != 1) {
                        links.add(link)
                        break
                    }
                }

                // Binding result listener
                val linkSelectionListener = FragmentResultListener { requestKey, result ->
                    onLoginLinkResult(this@ForgotPasswordFragment, requestKey, result)
                }

                // Links
                if (isAdded) {
                    // The result arrives under "ld_rc_ll" with the link in "brk_ll", and the
                    // listener is dropped when the view lifecycle ends.
                    parentFragmentManager.setFragmentResultListener("ld_rc_ll", viewLifecycleOwner, linkSelectionListener)
                    parentFragmentManager.setupLoginLinks(dalreraAccountForgotPasswordForgotLogin, links)
                }
            }
        }
    }

    /**
     * Reset the views
     */
    fun unbind() {
        binding?.apply {
            tfEditText.onFocusChangeListener = null
            tfEditText.removeTextChangedListener(textWatcher)
            go.setOnClickListener(null)
            dalreraAccountForgotPasswordForgotLogin.setOnClickListener(null)
        }

        // Callbacks that use binding?. do nothing once the view is gone.
        binding = null
    }

    /**
     * A login link has been clicked. Forward it to the host.
     * @param loginLink login link referential
     */
    override fun onLoginLinkClicked(loginLink: LoginAccountProvider.LoginLink) {
        listener?.let {
            // Interaction 0 opens the login form and 2 opens the link URL; any other value does
            // nothing.
            when (loginLink.interaction) {
                0 -> {
                    it.showLoginForm(loginLink.linkRes, loginLink.arrayTextRes)
                }
                2 -> {
                    val uri = getString(loginLink.urlRes)
                    it.openUrl(uri)
                }
            }
        }
    }

    /**
     * Read the arguments of this fragment.
     * @param arguments Parameter to fetch
     */
    open fun readArguments(arguments: Bundle?) {
        var argLogin: String? = null
        arguments?.let { bundle ->
            if (bundle.containsKey(ARG_L)) {
                argLogin = bundle.getString(ARG_L)
            }

            if (bundle.containsKey(ARG_P_PSW)) {
                // When the key is absent, the SFR default is kept.
                profilPsw = bundle.getSerializable(ARG_P_PSW) as ProfilePsw?
            }

            accountProvider = bundle.getParcelable(ARG_AP)
        }

        // Ensure associated login string is never null
        login = if (TextUtils.isEmpty(argLogin)) "" else argLogin
    }

    /**
     * A message should be displayed on the reset view.
     * @param message Message
     */
    fun showMessage(message: CharSequence) {
        binding?.apply {
            forgotLoginValidationMessage.text = message
            forgotLoginValidationMessage.visibility = View.VISIBLE
            // This is a final state: input is disabled and submit is hidden, and nothing shown
            // here brings them back.
            tfEditText.isEnabled = false
            go.visibility = View.GONE
            dalreraAccountForgotPasswordForgotLogin.visibility = View.GONE
            medias.visibility = View.GONE
            mediasTitle.visibility = View.GONE
        }
    }

    /**
     * Show list of medias found for a login to user.
     * @param login  The associated login
     * @param mediaList The find medias
     */
    open fun showResetMedias(login: String, mediaList: List<ResetMedia>) {
        // Save login
        setLogin(login)

        // Save media state
        resetMedias = mediaList

        // Clean radio views
        binding!!.medias.removeAllViews()

        // Generate radio buttons
        var iAdded = 1
        for (media in mediaList) {
            // The view is inflated with attachToRoot false so it can be cast to RadioButton and
            // given an id before it is added.
            val newMediaView = layoutInflater.inflate(R.layout.account_lad_fragment_forgot_password_radio, binding?.medias, false) as RadioButton
            // Radio ids are 1-based positions in resetMedias, which onSubmitClick maps back with
            // mediaId - 1. For example, three medias get ids 1, 2 and 3, and a checked id of 2
            // selects resetMedias[1].
            newMediaView.id = iAdded
            when (media.type) {
                1 -> {
                    newMediaView.text = getString(R.string.ad_lad_fragment_forgot_password_cell, media.value)
                }

                2 -> {
                    newMediaView.text = getString(R.string.ad_lad_fragment_forgot_password_mail, media.value)
                }
            }
            // A single media is pre-checked so the user can submit without picking it.
            if (mediaList.size == 1) {
                newMediaView.isChecked = true
            }
            binding!!.medias.addView(newMediaView)
            iAdded++
        }
        binding!!.medias.scheduleLayoutAnimation()
        binding!!.medias.visibility = View.VISIBLE
        binding!!.mediasTitle.visibility = View.VISIBLE
    }

    /**
     * Fetch the associated reset medias for the login
     * @param login Login to fetch its medias
     */
    private fun fetchResetMedias(login: String) {
        setLoading(true)
        accountProvider?.let { accountProvider ->
            AccountServices.getInstance().getAuthRepository().getResetMedias(getString(accountProvider.accountType), login).observe(viewLifecycleOwner, Observer { result ->
                result?.let {
                    // A null result is ignored, which leaves the loading state as it is.
                    setLoading(false)
                    val mediaList = it.data
                    if (mediaList != null) {
                        showResetMedias(login, mediaList)
                    } else {
                        binding?.apply {
                            tfLayout.error = ErrorMessageResolver.getErrorMessage(
                                requireContext(),
                                it.error,
                                getString(accountProvider.brandResId))
                        }
                    }
                }
            })
        }
    }

    /**
     * Send a reset request to the API.
     * @param login  The associated login.
     * @param media  The media to send reset request to.
     */
    private fun requestReset(login: String, media: ResetMedia) {

        // Properties
        accountProvider?.let { accountProvider ->
            setLoading(true)

            // Request
            AccountServices.getInstance().getAuthRepository().resetPassword(getString(accountProvider.accountType), login, media, profilPsw!!).observe(viewLifecycleOwner, Observer { result ->
                result?.let {
                    setLoading(false)
                    val error = it.error
                    if (error == null) {
                        // Type 1 gets the phone message; every other type, not just 2, gets the
                        // mail message.
                        val message =  when(media.type) {
                            1 -> {
                                getString(R.string.ad_lad_fragment_forgot_password_search_result_success_tel, media.value)
                            }
                            else -> {
                                getString(R.string.ad_lad_fragment_forgot_password_search_result_success_mail, media.value)
                            }
                        }
                        showMessage(message)
                    } else {
                        binding?.apply {
                            tfLayout.error = ErrorMessageResolver.getErrorMessage(
                                requireContext(),
                                it.errorCode,
                                getString(accountProvider.brandResId))
                        }
                    }
                }
            })
        }
    }

    /**
     * Provides the result that should be bound to the associate LoginLink.
     */
    private fun onLoginLinkResult(fragment: ForgotPasswordFragment, requestKey: String, result: Bundle) {
        result.getParcelable<LoginAccountProvider.LoginLink>("brk_ll")?.let {
            fragment.onLoginLinkClicked(it)
        }
    }

    companion object {

        /**
         * Reference to log events to.
         */
        private val LOG = LoggerFactory.getLogger(ForgotPasswordFragment::class.java)

        private const val ARG_AP = "fpf_kbp_ap"
        private const val ARG_L = "fpf_kbs_l"
        private const val ARG_P_PSW = "fpf_kbs_pp"

        /**
         * Creates the parameters bundle to provide to this fragment
         * @param accountProvider     Parcelable [LoginAccountProvider] to provide to this fragment for extracting information of this screen
         * @param login The default user login to use
         * @param profilPSW Profile to update user password with
         * @return Never `null` bundle as parameter [Fragment.setArguments]
         */
        fun createArguments(accountProvider: LoginAccountProvider, login: String?, profilPSW : ProfilePsw = ProfilePsw.SFR): Bundle = Bundle().apply {
            putParcelable(ARG_AP, accountProvider)
            // The login key is left out when login is null, and readArguments then turns it into
            // "".
            login?.let {
                putString(ARG_L, it)
            }
            putSerializable(ARG_P_PSW, profilPSW)
        }
    }

    private fun onSubmitClick(binding: FragmentForgotPasswordBinding, fragment: ForgotPasswordFragment, view: View) {
        // Only spaces are stripped, so "06 12 34" is handled as "061234" both for fetching and for
        // comparing with the stored login.
        val typedText = binding.tfEditText.text.toString().replace(" ", "")
        if (!TextUtils.isEmpty(typedText)) {
            // A reset request is only sent when the medias are showing and the text still equals
            // the login they were fetched for. Any edit clears login through the text watcher, so
            // a changed login always triggers a new fetch instead of reusing another login's
            // medias.
            if (binding.medias.visibility == View.VISIBLE && typedText == fragment.login) {
                val mediaId = binding.medias.checkedRadioButtonId

                // Retrieve user choice
                if (mediaId > 0 && (!fragment.resetMedias.isEmpty()) && (mediaId <= fragment.resetMedias.size)) {
                    // User choose an item
                    fragment.requestReset(typedText, fragment.resetMedias[mediaId - 1])
                } else {
                    // No item
                    binding.tfLayout.error = fragment.getString(R.string.ad_lad_fragment_forgot_password_error_no_item_chosen)
                }
            } else {
                // Did user typed different
                fragment.fetchResetMedias(typedText)
            }
        } else {
            binding.tfLayout.error = fragment.getString(R.string.ad_lad_fragment_forgot_password_error_no_login_input)
        }
    }

    protected fun setLogin(login: String?) {
        this.login = login
    }

    private fun setLoading(loading: Boolean) {
        binding?.apply {
            if (loading) {
                // Starting a request clears any previous error, and ending it re-enables input and
                // submit.
                tfLayout.error = null
                progress.visibility = View.VISIBLE
                go.visibility = View.GONE
                tfEditText.isEnabled = false
            } else {
                progress.visibility = View.GONE
                go.visibility = View.VISIBLE
                tfEditText.isEnabled = true
            }
        }
    }
}
