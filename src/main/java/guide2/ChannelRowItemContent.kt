/*
 * Turns a channel list into an index-based lazy list item that draws one ChannelRow per channel.
 */
package guide2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program

class ChannelRowItemContent(val channels: List<Channel>, val viewModel: GuideViewModel, val selected: Boolean, val content: (Channel, Program?) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The scope is unused, and every row drawn by this instance gets the same selection flag.
        ChannelRow(viewModel, channels[index], selected, content)
    }
}
