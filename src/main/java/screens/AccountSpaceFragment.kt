package screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.base.BaseApplication
import com.welvelia.android.gen8.core.app.account.LoginActivity
import com.welvelia.android.gen8.core.app.account.LoginFragment
import com.welvelia.android.gen8.sfr.R
import kotlinx.coroutines.launch

/**
 * The root screen of the login activity: the account signed in, if any, with the buttons to sign
 * in and to sign out.
 */
class AccountSpaceFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_account_space, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val status = ViewCompat.requireViewById<TextView>(view, R.id.account_space_status)
        val logout = ViewCompat.requireViewById<Button>(view, R.id.account_space_logout)
        ViewCompat.requireViewById<Button>(view, R.id.account_space_login).setOnClickListener {
            // A new login: the form that creates its account and fetches its profile (not the
            // login change form of onShowLogin, which only checks an account already stored).
            val accountType = (requireActivity().application as BaseApplication).sessionManager
                .authServiceConfig.getDefaultSupportedAccountTypes().firstOrNull()
            parentFragmentManager.beginTransaction().addToBackStack("other_fragment")
                .replace(R.id.login_fragment_container, LoginFragment.newLogin(null, accountType), "ft_l").commit()
        }
        logout.setOnClickListener { (activity as? LoginActivity)?.resetLoginState() }
        viewLifecycleOwner.lifecycleScope.launch {
            val login = (requireActivity().application as BaseApplication).sessionManager.lineSelectionManager.fetchAllLines()
            status.text = if (login.isNullOrEmpty()) {
                getString(R.string.account_space_signed_out)
            } else {
                getString(R.string.account_space_signed_in, login)
            }
            logout.isEnabled = !login.isNullOrEmpty()
        }
    }
}
