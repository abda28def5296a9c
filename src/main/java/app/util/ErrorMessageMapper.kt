/*
 * Extracts user-facing text from a DataError whose payload is a detailed abort.
 */
package app.util

import app.playback.state.AbortError
import com.dalrera.android.services.common.api.data.DataError

object ErrorMessageMapper {
    /**
     * WsError and AppError are checked the same way. Any other subtype, or an abort that is not
     * DetailedAbort, returns null.
     */
    fun getErrorMessage(dataError: DataError<*>): String? {
        var detailledError: String? = null
        if (dataError is DataError.WsError<*>) {
            ((dataError.wsError as? AbortError) as? AbortError.DetailedAbort)?.let { detailledError = it.userMessage }
        } else if (dataError is DataError.AppError<*>) {
            ((dataError.appError as? AbortError) as? AbortError.DetailedAbort)?.let { detailledError = it.userMessage }
        }
        return detailledError
    }
}
