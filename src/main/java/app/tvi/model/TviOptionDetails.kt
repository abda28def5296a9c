/*
 * Groups a meta option with its related channel list and SI code contents.
 */
package app.tvi.model

import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviSiCodeContent

data class TviOptionDetails(
    val metaOption: TviMetaOption,
    val channels: List<TviChannel>,
    val siCodes: List<TviSiCodeContent>
)
