package authent

/**
 * The host of the sign-in screens: what they ask of it when the user moves between them, signs in
 * or leaves.
 */
interface AuthentCallback : AuthentCallback2 {
    fun onShowLogin()

    fun onForgotPassword(login: String)

    fun onOpenHelpSite()

    fun onLoginSucceeded()

    fun onLogin(userLogin: String, userPassword: String)

    fun onShowNoHelp()

    fun onOpenWebSite(webSiteUrl: String)

    fun onShowTerms()

    fun onBackPressed()
}
