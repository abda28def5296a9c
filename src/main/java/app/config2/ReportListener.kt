/*
 * Declares callbacks for a report's result, a report's error and a plain event, each with an empty
 * default body.
 */
package app.config2

import analytics.AnalyticsEvent
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.Event

interface ReportListener {

    fun onResult(report: AnalyticsEvent, dataResult: DataResult<*>) {
    }

    fun onError(report: AnalyticsEvent, e: DataError<*>?) {
    }

    fun onEvent(event: Event) {
    }
}
