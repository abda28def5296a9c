/*
 * Adapts one channel's program list into an index-based lazy item that draws GridProgram for each
 * program, passing the shared callback along.
 */
package guide2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program

class ProgramRowItemContent(val programs: List<Program>, val channel: Channel, val content: (Channel, Program) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        GridProgram(channel, programs[index], content)
    }
}
