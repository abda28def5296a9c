/*
 * Holds an error text's string resource id and a retry-button flag that defaults to off.
 */
package app.browse

import androidx.annotation.StringRes

data class ErrorMessage(
    @StringRes val messageId: Int,
    val showRetryButton: Boolean = false
)
