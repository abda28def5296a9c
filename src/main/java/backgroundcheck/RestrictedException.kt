/*
 * Application error that also exposes its message as detail.
 */
package backgroundcheck

import errors.AppError

class RestrictedException(message: String) : AppError(message) {
    val detail: String = message
}
