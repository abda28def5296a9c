package app.error2

/**
 * Why refreshing the selected line failed, kept in the line selection screen states.
 */
class LineReviewError(val cause: Throwable? = null)
