package infoerrors

import errors.AppError

/**
 * An error that only informs the user: the main screen shows its [detail] in an information
 * dialog (Gen8MainActivity).
 */
class InformationException(val detail: String) : AppError(null, message = detail, displayable = true)
