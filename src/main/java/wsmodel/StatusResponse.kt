package wsmodel

import androidx.annotation.Keep

/**
 * The body of a back-end call that answers with a status only; the callers read the HTTP status.
 */
@Keep
class StatusResponse
