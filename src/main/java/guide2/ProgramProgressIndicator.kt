/*
 * Draws a linear bar for a program's progress and keeps it current while the program runs. A float
 * state, recreated when the program changes, holds the value. An effect keyed on the same program
 * copies program.progress into it, then sleeps until the next update, until the end time passes.
 */
package guide2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import gen8.compose.custom.Gen8LinearProgressIndicator
import kotlinx.coroutines.delay
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger("ProgramProgressIndicator")

@Composable
fun showProgramProgress(
    modifier: Modifier,
    channel: Channel,
    program: Program?
) {
    // Keyed on the program, so a new program starts from its own progress; the effect below refreshes it.
    val programProgress = remember(program) { mutableFloatStateOf(program?.progress ?: 0.0f) }

    LaunchedEffect(program) {
        // A null or finished program ends the effect at once, leaving the stored progress as it
        // was.
        while (program != null && program.endDateMs > System.currentTimeMillis()) {
            val now = System.currentTimeMillis()
            // Running program: refresh once per percent of its duration; upcoming one: wait for its start
            val delay =  if (program.startDateMs < now) {
                ((program.endDateMs - program.startDateMs) / 100).coerceAtMost(
                    program.endDateMs - now
                )
            } else {
                program.startDateMs - now
            }

            // Written before sleeping, so an upcoming program stores its progress now and again
            // after it starts.
            programProgress.updateProgress(program.progress)
            if (delay > 0) {
                // Sleeps at least one second; a computed delay of zero, such as a program under
                // 100 ms long, loops again without sleeping.
                delay(delay.coerceAtLeast(1000))
            }
        }
    }

    // A stored progress of zero or less leaves the bar out entirely.
    if (programProgress.readProgress() > 0.0f) {
        Gen8LinearProgressIndicator(
            progress = programProgress::readProgress,
            modifier = modifier
        )
    }
}

/**
 * Aliases for floatValue that let readProgress be passed as a function reference.
 */
private var MutableFloatState.progress: Float
    get() = floatValue
    set(value) {
        floatValue = value
    }

private fun MutableFloatState.readProgress() = progress

private fun MutableFloatState.updateProgress(value: Float) {
    progress = value
}
