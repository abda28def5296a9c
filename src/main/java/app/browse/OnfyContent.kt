package app.browse

import com.dalrera.android.tv.live.model.Channel
import tp.g_2

/**
 * As a data class, equality and hashCode use both channel and programFlow.
 */
data class OnfyContent(
    val channel: Channel,
    val programFlow: g_2
)
