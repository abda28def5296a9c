/*
 * Pairs a channel with a flow that emits its program, wrapped in DataResult, once it is collected.
 */
package app.browse

import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import kotlinx.coroutines.flow.Flow

data class OnfyContent(
    val channel: Channel,
    val programFlow: Flow<DataResult<Program>>
)
