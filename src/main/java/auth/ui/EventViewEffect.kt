/*
 * Reports a single view event to a listener when the composable enters composition, keyed by a
 * string resource or a literal key. Both overloads build the event the same way and differ only in
 * how the key is obtained.
 */
package auth.ui

import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import app.config2.ReportListener
import com.dalrera.android.services.common.api.data.Event

@Composable
fun EventViewEffect(
    getEventRepository: () -> ReportListener,
    @StringRes keyResId: Int,
    value: String? = null,
) {
    // Read during composition because the key string is resolved inside the effect, outside
    // composable scope.
    val context: Context = LocalContext.current
    // Keyed on Unit, so it runs once per entry into composition; later changes to value or
    // keyResId send no new event.
    LaunchedEffect(Unit) {
        getEventRepository().onEvent(
            Event.newBuilder()
                .typeView()
                .key(context.getString(keyResId))
                .value(value)
                .build()
        )
    }
}

@Composable
fun EventViewEffect(
    getEventRepository: () -> ReportListener,
    key: String,
    value: String? = null,
) {
    // Same once-only effect, using the caller's key as given.
    LaunchedEffect(Unit) {
        getEventRepository().onEvent(
            Event.newBuilder()
                .typeView()
                .key(key)
                .value(value)
                .build()
        )
    }
}
