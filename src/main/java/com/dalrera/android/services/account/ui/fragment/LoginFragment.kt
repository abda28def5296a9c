/*
 * Shows a login or connect form for one account provider and hands successful tokens back to the
 * host activity. Configuration comes from an argument bundle built by the companion helpers and is
 * read in onViewCreated, which then wires listeners, binds the provider's visuals, lists other
 * providers and optionally loads login suggestions. A submit is validated locally, then sent to
 * the repository's connect or login call depending on the connect flag; every repository result is
 * observed against viewLifecycleOwner and ends in setLoading(false) plus handleResult. The host
 * must implement LoginCallbacks, and all view access goes through the nullable binding, which
 * exists only between onCreateView and onDestroyView.
 */
package com.dalrera.android.services.account.ui.fragment

import adapter.AccountAdapter
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import callback.LoginCallbacks
import callback.LoginLinkListener
import com.dalrera.android.services.account.ui.model.LoginAccountProvider
import databinding.LoginBinding
import errors.ErrorMessageResolver
import link.LoginLinkBinder
import org.slf4j.LoggerFactory as AppLoggerFactory
import repository.AccountRepository
import res.Attrs
import app.base.Drawables
import app.base.Layouts
import app.base.Strings
import service.AccountService
import theme.ColorResolver
import util.getParcelableArrayListCompat
import util.getParcelableCompat
import com.dalrera.android.services.common.api.data.DataResult as WsDataResult
import java.util.ArrayList

/**
 * Open so subclasses can override onRegister; onLoginLink is reached both as a LoginLinkListener
 * and from fragment results registered in bindProvider.
 */
open class LoginFragment : Fragment(), LoginLinkListener {

    companion object {
        private val logger = AppLoggerFactory.getLogger(LoginFragment::class.java)

        /**
         * Arguments for LoginFragment with the available account providers
         */
        fun createArgsWithProviders(
            accountProvider: LoginAccountProvider,
            login: String?,
            accountProviderList: List<LoginAccountProvider>?,
            activateLoginSuggestion: Boolean
        ): Bundle {
            // Keys here must match those read in readArguments. The connect and disconnect flags
            // are not written, so they read back as false. A null provider list leaves its key
            // absent and reads back as null; a given list is copied into an ArrayList because
            // putParcelableArrayList requires that type.
            return Bundle().apply {
                putParcelable("lf_kbp_dap", accountProvider)
                putString("lf_kbs_l", login)
                accountProviderList?.let {
                    putParcelableArrayList(
                        "lf_kbp_aapl", ArrayList(it)
                    )
                }
                putBoolean("lf_kbb_ls", activateLoginSuggestion)
            }
        }

        /**
         *
         * Helper to create arguments to display a connect LoginFragment
         * @param showDisconnectButton: if true, LoginFragment will show a "disconnect" button
         */
        fun createDisconnectArgs(
            accountProvider: LoginAccountProvider,
            login: String,
            showDisconnectButton: Boolean = false
        ): Bundle {

            // Setting the connect flag makes the form call the repository's connect, prefill the
            // login as non-editable and label the button for connecting. No provider list is
            // stored, so showAccount receives null and hides the other-accounts section.
            return Bundle().apply {
                putParcelable(
                    "lf_kbp_dap", accountProvider
                )
                putString("lf_kbs_l", login)
                putBoolean("lf_kbb_lc", true)
                putBoolean("lf_kbb_lcd", showDisconnectButton)
            }
        }
    }

    /**
     * Non-null only between onCreateView and onDestroyView; every use goes through ?.let so late
     * callbacks do nothing once the view is gone.
     */
    private var binding: LoginBinding? = null
    private var initialLogin: String? = null
    private var defaultProvider: LoginAccountProvider? = null
    private var accountProviders: List<LoginAccountProvider>? = null
    /**
     * Chooses connect over login in performLogin and locks the login field through setLogin.
     */
    private var loginConnect: Boolean = false
    private var showDisconnectButton: Boolean = false
    private var loginSuggestion: Boolean = false
    private var accountAdapter: AccountAdapter? = null
    /**
     * Set in onAttach and cleared in onDetach.
     */
    private var callbacks: LoginCallbacks? = null
    /**
     * Remembers the state chosen by setLogin so setLoading(false) restores the login input to it
     * rather than always enabling it.
     */
    private var loginEditable = true

    private val textWatcher = object : TextWatcher {

        // Runs before each edit of either field, so any keystroke clears the errors on both
        // fields.
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            clearErrors()
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // no-op
        }

        override fun afterTextChanged(s: Editable) {
            // no-op
        }
    }

    /**
     * Fires when an entry in the login input's dropdown is picked, such as one of the loaded
     * suggestions.
     */
    private val itemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        onAccountItemSelected(parent, view, position, id)
    }

    /**
     * Spaces are stripped from the login, e.g. " jo hn" becomes "john". Both checks run
     * independently, so both fields can show an error at once. With valid input but no default
     * provider, nothing happens and no error is shown.
     */
    private val loginClickListener = View.OnClickListener { view ->
        binding?.let { binding ->

            // Clear login form unecessary characters
            val login = binding.loginInput.text.toString().replace(" ", "")
            // The password is sent exactly as typed, spaces included.
            val password = binding.passwordInput.text.toString()

            // Check credentials
            var isValid = true

            if (TextUtils.isEmpty(login)) {
                isValid = false
                binding.loginLayout.error = view.context.getString(Strings.loginEmptyError)
            }

            if (TextUtils.isEmpty(password)) {
                isValid = false
                binding.passwordLayout.error = view.context.getString(Strings.passwordEmptyError)
            }

            // Perform login only if credentials are valid
            if (isValid) {
                defaultProvider?.let { loginAccountProvider ->
                    performLogin(loginAccountProvider, login, password)
                }
            }
        }
    }

    private val accountSelectedListener = object : AccountAdapter.Listener {
        override fun onAccountSelected(accountProvider: LoginAccountProvider) {
            callbacks?.onAccountProviderSelected(accountProvider, accountProviders)
        }
    }

    /**
     * Login, provider and provider list are reset on every call, while the three boolean flags are
     * only overwritten when a bundle is present.
     */
    private fun readArguments(arguments: Bundle?) {

        this.initialLogin = null
        this.defaultProvider = null
        this.accountProviders = null

        arguments?.let {
            this.initialLogin = it.getString("lf_kbs_l")
            this.defaultProvider = it.getParcelableCompat("lf_kbp_dap", LoginAccountProvider::class.java)
            this.accountProviders = it.getParcelableArrayListCompat("lf_kbp_aapl", LoginAccountProvider::class.java)
            this.loginConnect = it.getBoolean("lf_kbb_lc", false)
            this.showDisconnectButton = it.getBoolean("lf_kbb_lcd", false)
            this.loginSuggestion = it.getBoolean("lf_kbb_ls", false)
        }

        // A missing login becomes empty text before it reaches setLogin.
        if (this.initialLogin == null) {
            this.initialLogin = ""
        }
    }

    /**
     * Success requires all three values to be non-null; if any one is null, even with a login
     * present, the error resolved from resultCode and the connect flag is shown under the password
     * field.
     */
    private fun handleResult(login: String?, acToken: String?, refToken: String?, resultCode: Int, connect: Boolean) {
        if (login != null && acToken != null && refToken != null) {
            callbacks?.onLoginSuccess(login, acToken, refToken)
        } else {
            binding?.passwordLayout?.error = getString(ErrorMessageResolver.resolve(resultCode, connect))
        }
    }

    private fun clearErrors() {
        binding?.let { binding ->
            binding.loginLayout.error = null
            binding.passwordLayout.error = null
        }
    }

    /**
     * The picked item is cast to String?; a non-null value starts a stored-account login with the
     * default provider, with no password involved.
     */
    private fun onAccountItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
        adapterView.getItemAtPosition(position).also { item ->
            val login = item as String?
            if (login != null) {
                defaultProvider?.let { provider ->
                    fetchAccount(provider, login)
                }
            }
        }
    }


    /**
     * Turns on the loading state; the observer is bound to the view lifecycle, so it stops when
     * the view is destroyed. The result is handled as a plain login, not a connect.
     */
    private fun fetchAccount(provider: LoginAccountProvider, login: String) {
        setLoading(true)

        AccountService
            .getInstance()
            .accountRepository
            .loginWithStoredAccount(
                accountType = getString(provider.accountType),
                login = login
            ).observe(
                viewLifecycleOwner,
                { onFetchResult(it) }
            )
    }

    /**
     * Null emissions are ignored, so the loading state stays on until a non-null result arrives.
     */
    private fun onFetchResult(result: AccountRepository.LoginResult?) {
        result?.let { r ->
            setLoading(false)
            handleResult(r.login, r.accessToken, r.refreshToken, r.errorCode, false)
        }
    }


    /**
     * Callers have already checked that login and password are non-empty. The connect flag chooses
     * the repository call and whether handleResult resolves errors as connect errors.
     */
    private fun performLogin(provider: LoginAccountProvider, login: String, password: String) {
        setLoading(true)

        if (loginConnect) {
            AccountService.getInstance().accountRepository
                .connect(
                    accountType = getString(provider.accountType),
                    login = login,
                    password = password
                ).observe(
                    viewLifecycleOwner,
                    { onConnectResult(it) }
                )

        } else {
            AccountService.getInstance().accountRepository
                .login(
                    accountType = getString(provider.accountType),
                    login = login,
                    password = password
                ).observe(
                    viewLifecycleOwner,
                    { onLoginResult(it) }
                )
        }
    }

    private fun onConnectResult(result: AccountRepository.LoginResult?) {
        result?.let {
            setLoading(false)
            handleResult(it.login, it.accessToken, it.refreshToken, it.errorCode, true)
        }
    }

    private fun onLoginResult(result: AccountRepository.LoginResult?) {
        result?.let {
            setLoading(false)
            handleResult(it.login, it.accessToken, it.refreshToken, it.errorCode, false)
        }
    }

    /**
     * The icon shows only for a Success whose value is true; a failure or false clears the end
     * drawable, where 0 means no drawable.
     */
    private fun onCheckResult(booleanWsDataResult: WsDataResult<Boolean>) {
        val isAvailable = booleanWsDataResult is WsDataResult.Success<Boolean> && booleanWsDataResult.result

        binding?.loginInput?.let {
            it.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                if (isAvailable) Drawables.loginAvailable else 0,
                0
            )
        }
    }

    /**
     * Shows the suggestions spinner, which onSuggestionsLoaded hides once a non-null list arrives.
     */
    private fun loadSuggestions(provider: LoginAccountProvider) {
        if (loginSuggestion) {
            binding?.let { binding ->
                binding.suggestionsProgress.visibility = View.VISIBLE

                AccountService
                    .getInstance()
                    .accountRepository
                    .getLoginSuggestions(getString(provider.accountType))
                    .observe(
                        viewLifecycleOwner,
                        { onSuggestionsLoaded(binding, it) }
                    )
            }
        }
    }

    /**
     * The availability icon is cleared on every focus change, so a stale icon disappears while
     * editing; the check runs only on focus loss with a non-empty login after spaces are removed.
     */
    private fun onLoginFocusChanged(binding: LoginBinding, view: View?, hasFocus: Boolean) {

        // Remove drawable
        binding.loginInput.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)

        if (!hasFocus) {

            // Remove white spaces from login edit text
            val login = binding.loginInput.text.toString().replace(" ", "")

            // Check if login is available
            if (!TextUtils.isEmpty(login)) {
                defaultProvider?.let {
                    val accountType = getString(it.accountType)
                    checkLoginAvailability(accountType, login)
                }
            }
        }
    }

    /**
     * The observer is tied to viewLifecycleOwner, so a reply arriving after the view is destroyed
     * is not delivered.
     */
    private fun checkLoginAvailability(accountType: String, login: String) {
        AccountService
            .getInstance()
            .accountRepository
            .isLoginAvailable(accountType, login)
            .observe(
                viewLifecycleOwner,
                {
                    onCheckResult(it)
                })
    }

    /**
     * A null list leaves the spinner visible; a non-null list becomes the adapter feeding the
     * login input's dropdown, one suggestion item layout per row.
     */
    private fun onSuggestionsLoaded(binding: LoginBinding, suggestions: List<String>?) {
        suggestions?.let {
            binding.suggestionsProgress.visibility = View.GONE
            val layout = Layouts.suggestionItem
            binding.loginInput.setAdapter(ArrayAdapter(binding.suggestionsProgress.context, layout, it))
        }
    }

    private fun onSecondaryClick(view: View) {
        onSecondaryAction()
    }

    private fun onForgotClick(view: View) {
        onRegister()
    }

    /**
     * Checked shows plain text by removing the transformation. The selection is saved and restored
     * so the cursor stays where it was after the switch.
     */
    private fun onPasswordVisibilityChanged(binding: LoginBinding, buttonView: CompoundButton, checked: Boolean) {
        // update state
        val editText = binding.passwordInput
        val start = editText.selectionStart
        val end = editText.selectionEnd
        editText.transformationMethod =
            if (checked) null else PasswordTransformationMethod.getInstance()
        editText.setSelection(start, end)
    }

    /**
     * The current provider is removed from the list, e.g. [A, B, C] with B current gives [A, C];
     * remove drops only the first equal element. A null list yields an empty one, which hides the
     * section.
     */
    private fun showAccount(loginAccountProvider: LoginAccountProvider, otherProviders: List<LoginAccountProvider>?) {

        bindProvider(loginAccountProvider)

        // List of other login providers available, without the current login provider
        val allProviders = mutableListOf<LoginAccountProvider>()
        otherProviders?.let {
            allProviders.addAll(it)
            allProviders.remove(loginAccountProvider)
        }

        // Show other available account if exist
        showOtherAccounts(allProviders)
    }

    /**
     * The adapter receives the list and is fully refreshed; an empty or null list hides both the
     * header and the list.
     */
    private fun showOtherAccounts(otherAccounts: List<LoginAccountProvider>?) {
        binding?.let { binding ->
            if (otherAccounts != null && otherAccounts.isNotEmpty()) {
                binding.otherAccountsHeader.visibility = View.VISIBLE
                binding.otherAccountsList.visibility = View.VISIBLE
                accountAdapter?.setAccounts(otherAccounts)
                accountAdapter?.notifyDataSetChanged()

            } else {
                binding.otherAccountsHeader.visibility = View.GONE
                binding.otherAccountsList.visibility = View.GONE
            }

        }
    }

    /**
     * While loading, the button is replaced by a progress indicator and all inputs are disabled.
     * Afterwards the password field and checkbox are re-enabled, but the login field only if
     * loginEditable allows it.
     */
    private fun setLoading(loading: Boolean) {
        binding?.let {
            if (loading) {
                it
                    .loginProgress.visibility = View.VISIBLE
                it.loginButton.visibility = View.GONE
                it.loginInput.isEnabled = false
                it.passwordInput.isEnabled = false
                it.showPasswordCheckBox.isEnabled = false
            } else {
                it
                    .loginProgress.visibility = View.GONE
                it.loginButton.visibility = View.VISIBLE
                it.loginInput.isEnabled = loginEditable
                it.passwordInput.isEnabled = true
                it.showPasswordCheckBox.isEnabled = true
            }
        }
    }


    /**
     * Hook invoked by the register button through onForgotClick; the base version does nothing,
     * and subclasses override it.
     */
    open fun onRegister() {

    }

    /**
     * Delegates to the host; does nothing while detached.
     */
    private fun onSecondaryAction() {
        callbacks?.onSecondaryAction()
    }

    /**
     * A null logo or title resource hides the matching view; the title text is also cleared.
     */
    private fun bindProvider(loginAccountProvider: LoginAccountProvider) {

        binding?.let { binding ->
            // Set image or hide it
            val imageView = binding.logoImage
            loginAccountProvider.bigLogoResId?.toInt()?.let {
                imageView.visibility = View.VISIBLE
                imageView.setImageResource(it)
            } ?: run {
                imageView.visibility = View.GONE
            }

            // Set title or hide it
            val textView = binding.titleText
            loginAccountProvider.titleResId?.let {
                textView.setText(it)
                textView.visibility = View.VISIBLE
            } ?: run {
                textView.text = null
                textView.visibility = View.GONE
            }

            // Listen for login link results
            if (isAdded) {
                val resultListener = object : FragmentResultListener {
                    override fun onFragmentResult(requestKey: String, result: Bundle) {
                        onResultReceived(requestKey, result)
                    }
                }
                parentFragmentManager.setFragmentResultListener("ld_rc_ll", viewLifecycleOwner, resultListener)
                LoginLinkBinder.bind(
                    parentFragmentManager,
                    binding.loginLinks,
                    loginAccountProvider.loginLinkList
                )
            }

            // Without a colour resource, the layout's own background is kept.
            loginAccountProvider.buttonBackgroundColorResId?.let {
                binding.buttonBackground.setBackgroundResource(it.toInt())
            }
        }

    }

    /**
     * The link is read from the result bundle under "brk_ll"; a result without it is ignored.
     */
    private fun onResultReceived(requestKey: String, result: Bundle) {
        result.getParcelable<LoginAccountProvider.LoginLink>("brk_ll")?.let {
            onLoginLink(it)
        }
    }

    /**
     * A non-editable login is disabled and not focusable, so the user cannot change it and its
     * focus listener does not run an availability check.
     */
    private fun setLogin(text: CharSequence?, editable: Boolean) {
        loginEditable = editable
        binding?.let {
            it
                .loginInput?.let {
                it.setText(text)
                it.isEnabled = editable
                it.isFocusable = editable
            }
        }

    }

    /**
     * Not attached to the container here because the fragment manager adds the returned root view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = LoginBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    /**
     * Fails fast with IllegalArgumentException when the host context does not implement
     * LoginCallbacks.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context !is LoginCallbacks) {
            throw IllegalArgumentException("Activity should implements " + LoginCallbacks::class.java.name)
        }

        this.callbacks = context
    }

    /**
     * Listeners are detached from the views before the binding is dropped, so callbacks that
     * arrive later find no view to change.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding?.let { binding ->

            with(binding.loginInput) {
                removeTextChangedListener(textWatcher)
                onItemClickListener = null
            }

            with(binding.passwordInput) {
                removeTextChangedListener(textWatcher)
            }

            with(binding.showPasswordCheckBox) {
                setOnCheckedChangeListener(null)
            }

            with(binding.loginLinks) {
                setOnClickListener(null)
            }

            with(binding.registerButton) {
                setOnClickListener(null)
            }

            with(binding.loginButton) {
                setOnClickListener(null)
            }

            with(binding.secondaryButton) {
                setOnClickListener(null)
            }
        }
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        this.callbacks = null
    }

    /**
     * Order matters: the adapter is created before showAccount uses it, and readArguments runs
     * before anything that depends on the provider, login or flags. setLoading(false) runs while
     * loginEditable still holds its initial true value; setLogin later applies the real editable
     * state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.let { binding ->

            // Listen for login change
            with(binding.loginInput) {
                addTextChangedListener(textWatcher)
                onItemClickListener = itemClickListener
            }

            // Listen for password change
            with(binding.passwordInput) {
                addTextChangedListener(textWatcher)
            }

            // Reset password visibility by default
            with(binding.showPasswordCheckBox) {
                // Reset before the listener is attached, so the reset itself does not call
                // onPasswordVisibilityChanged.
                isChecked = false
                setOnCheckedChangeListener { buttonView, isChecked -> onPasswordVisibilityChanged(binding, buttonView, isChecked) }
            }

            // Listen for register clicking
            with(binding.registerButton) {
                setOnClickListener { view -> onForgotClick(view) }
            }

            // Listen for login button clicking
            with(binding.loginButton) {
                setOnClickListener(loginClickListener)
            }

            // Listen for secondary action button clicking
            with(binding.secondaryButton) {
                setOnClickListener { view -> onSecondaryClick(view) }
            }

            // Reset loading state
            setLoading(false)

            // Handle secondary text color dynamically
            val context = view.context

            // One theme-derived colour list tints both secondary icons and the secondary text.
            val colorSecondary =
                ColorResolver.resolveColorStateList(context, Attrs.colorSecondary)

            ImageViewCompat.setImageTintList(binding.secondaryIconLeft, colorSecondary)
            ImageViewCompat.setImageTintList(binding.secondaryIconRight, colorSecondary)
            binding.secondaryText.setTextColor(colorSecondary)

            // Setup other accounts adapter
            accountAdapter = AccountAdapter(accountSelectedListener)


            // Setup other accounts list
            with(binding.otherAccountsList) {
                this.layoutManager = LinearLayoutManager(this.context)
                this.itemAnimator = DefaultItemAnimator()
                this.adapter = accountAdapter
            }

            // Read arguments to initialize this fragment
            readArguments(arguments)


            // Check login availability when the login loses focus

            with(binding.loginInput) {
                onFocusChangeListener = View.OnFocusChangeListener {view, hasFocus -> onLoginFocusChanged(binding, view, hasFocus) }
            }

            // With a provider, the provider and other accounts are shown and suggestions are
            // loaded if enabled. Without one, the other-accounts header follows the disconnect
            // flag instead.
            defaultProvider?.let {
                showAccount(it, accountProviders)
                if (loginSuggestion) {
                    loadSuggestions(it)
                }

            } ?: run {
                binding.otherAccountsHeader.visibility = if (showDisconnectButton) View.VISIBLE else View.GONE
            }

            // In connect mode the prefilled login is locked.
            setLogin(initialLogin, !loginConnect)

            binding.loginButton.let {
                it.setText(
                    if (loginConnect) Strings.connectButtonLabel else Strings.loginButtonLabel
                )
            }

            binding.secondaryButton.let {
                it.visibility = if (showDisconnectButton) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Interaction 0 shows link info, 1 opens web login with the default provider and the current
     * login text (or returns if there is no provider), and 2 opens the deep link held in the
     * string resource. Any other value is ignored, and nothing happens while detached.
     */
    override fun onLoginLink(loginLink: LoginAccountProvider.LoginLink) {
        callbacks?.let {
            when (loginLink.interaction) {
                0 -> {
                    it.showLinkInfo(loginLink.linkRes, loginLink.arrayTextRes)
                }
                1 -> {
                    val provider = defaultProvider ?: return
                    // Null when the view is already destroyed; openWebLogin then receives no
                    // login.
                    val login = binding?.let { lgb ->
                        lgb.loginInput?.text?.toString()
                    }
                    it.openWebLogin(provider, login)
                }
                2 -> {
                    val deepLink = getString(loginLink.urlRes)
                    it.openDeepLink(deepLink)
                }
            }
        }
    }
}
