package authent.ui.login

/**
 * A login proposed under the login field; choosing it signs in with that login.
 */
interface LoginSuggestion {
    val login: String
    val extra: String?
}
