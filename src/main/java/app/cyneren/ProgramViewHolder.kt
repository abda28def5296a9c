/*
 * Base view holder that subscribes to its channel's program list in the activity-scoped
 * CyneRenViewModel, derives a current and a next program, and then asks the subclass to redraw
 * through updateUi. observePrograms picks the source by programType and observes it with the
 * fragment's view lifecycle. scheduleRefresh posts a delayed main-thread message that calls
 * observePrograms again once the airing program ends. clearPrograms and reset drop the observer,
 * any pending message and both programs.
 */
package app.cyneren

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Base View Holder to show a given program type
 *
 * @property fragment Fragment that hosts this view holder
 * @property itemView Item view of the view holder
 * @property programType Program type, see [ChannelListAdapter.ProgramTime]
 */
abstract class ProgramViewHolder(
    private val fragment: Fragment,
    itemView: View,
    private val programType: ChannelListAdapter.ProgramTime
) : RecyclerView.ViewHolder(itemView) {

    companion object {
        private val logger: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(ProgramViewHolder::class.java)
    }

    /**
     * Scoped to the host activity, so all holders of that activity share one view model instance.
     */
    private val viewModel: CyneRenViewModel = ViewModelProvider(
        fragment.requireActivity(),
        CyneRenViewModel.factory
    ).get(CyneRenViewModel::class.java)

    protected val requestManager: RequestManager = Glide.with(itemView.context)

    /**
     * Channel
     */
    protected var channel: Channel? = null

    /**
     * Current shown program
     */
    protected var currentProgram: Program? = null
        private set

    /**
     * Next program to be shown
     */
    protected var nextProgram: Program? = null
        private set

    private var liveData: LiveData<List<Program>>? = null

    /**
     * A message whose what equals TOKEN re-subscribes to programs, and returning true marks it
     * handled.
     */
    private val handler = Handler(Looper.getMainLooper(), Handler.Callback { message ->
        return@Callback when (message.what) {
            TOKEN -> {
                observePrograms()
                true
            }
            else -> false
        }
    })

    /**
     * Observe programs for the given channel
     *
     */
    private var observer = Observer<List<Program>> {
        // The base clearPrograms removes this observer, so each subscription delivers at most one
        // list, and later updates need a new observePrograms call.
        clearPrograms()

        when {
            it.isEmpty() -> {
                currentProgram = null
                nextProgram = null
            }
            // With a single program, NOW keeps it only if it is airing and TONIGHT only if
            // isPrimeTime1 is true; otherwise currentProgram stays null.
            it.size == 1 -> {
                when (programType) {
                    ChannelListAdapter.ProgramTime.NOW -> {
                        currentProgram = it[0].takeIf { program ->
                            program.isAiring
                        }
                    }
                    ChannelListAdapter.ProgramTime.TONIGHT -> {
                        currentProgram = it[0].takeIf { program ->
                            program.isPrimeTime1
                        }
                    }
                }
                nextProgram = null
            }
            else -> {
                // With two or more programs the first is taken without a check. The second is kept
                // only if the gap is at most MAX_NEXT: an end of 1_000_000 and a start of
                // 1_360_000 give 360_000 > 300_000, so nextProgram is null.
                currentProgram = it[0]
                nextProgram =
                    if (it[1].startDateMs - it[0].endDateMs > MAX_NEXT) {
                        null
                    } else {
                        it[1]
                    }
            }
        }

        // Runs after every emission, including an empty list.
        updateUi()
    }

    /**
     * Clear observed programs
     */
    protected open fun clearPrograms() {
        liveData?.removeObserver(observer)
        // Cancels a refresh posted by scheduleRefresh.
        handler.removeMessages(TOKEN)
        currentProgram = null
        nextProgram = null
    }

    /**
     * Update the UI
     *
     */
    protected abstract fun updateUi()

    /**
     * On current program changes, so schedule refresh of data
     *
     */
    protected fun scheduleRefresh(program: Program) {
        // Delay is the end time plus one second minus now: a program ending 90_000 ms from now
        // gives 91_000 ms, so the re-query lands after the next program has started.
        if (fragment.isAdded && channel != null && program.isAiring) {
            handler.sendEmptyMessageDelayed(
                TOKEN,
                program.endDateMs + 1000 - System.currentTimeMillis()
            )
        }
    }

    /**
     * Reset view holder
     */
    open fun reset() {
        // With channel null, any later observePrograms returns early.
        channel = null
        clearPrograms()
    }

    /**
     * Observe programs for current [channel]
     */
    protected fun observePrograms() {
        liveData?.removeObserver(observer)

        // viewLifecycleOwner needs the fragment's view, so nothing is observed without it.
        if (!fragment.isAdded || fragment.view == null) {
            return
        }

        val channel = channel ?: return

        // Both sources start at the current time with the same 0 and 1 arguments.
        when (programType) {
            ChannelListAdapter.ProgramTime.NOW -> {
                liveData = viewModel.getQuavaTix(
                    channel,
                    System.currentTimeMillis(),
                    0,
                    1
                )
                liveData!!.observe(fragment.viewLifecycleOwner, observer)
            }
            ChannelListAdapter.ProgramTime.TONIGHT -> {
                liveData = viewModel.getLiveQuavaTix(
                    channel,
                    System.currentTimeMillis(),
                    0,
                    1
                )
                liveData!!.observe(fragment.viewLifecycleOwner, observer)
            }
        }
    }
}

/**
 * what-code of refresh messages, so they can be cancelled by id.
 */
private const val TOKEN = 1
/**
 * Largest gap, 300_000 ms, between the current program's end and the next program's start.
 */
private const val MAX_NEXT = 5 * 60 * 1000
