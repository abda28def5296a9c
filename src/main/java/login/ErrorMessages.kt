package login

import app.auth2.R

/**
 * The message of a sign-in failure that has no more precise text.
 */
object ErrorMessages {
    val DEFAULT: Int = R.string.login_error_default
}
