/*
 * View holder for one guide row: it shows a channel's number and logo plus either its current or
 * its next program, with a ticking progress bar. bindChannel stores the channel and the
 * next-program flag, resets every view to a loading state and then calls observePrograms from the
 * base class. updateUi renders whichever program the flag selects, or a no-data message chosen by
 * column, access and stream availability. The holder also serves as the ProgressUpdater that its
 * ProgressTicker polls for start time, end time and progress.
 */
package app.cyneren

import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import app.base.Drawables
import app.base.ResourceIds
import app.core.text.ProgressTicker
import app.core.text.ProgressUpdater
import app.extension.formatTime
import app.extension.getColorImageUrlForContext
import app.extension.getDisplayTitle
import app.extension.getImageUrl
import app.extension.setGone
import app.extension.setInvisible
import app.extension.setVisible
import app.ui.binding.ProgramItemBinding
import app.cyneren.ChannelListAdapter.ProgramTime
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import org.slf4j.LoggerFactory

class GuideProgramViewHolder(
    fragment: Fragment,
    private val binding: ProgramItemBinding,
    private val programType: ProgramTime,
    private val showThumbnail: Boolean,
    private val listener: ChannelListener) :
    ProgramViewHolder(fragment, binding.root, programType), ProgressUpdater {

    companion object {
        private val LOG = LoggerFactory.getLogger(GuideProgramViewHolder::class.java)

        /**
         * Passes the channel together with the program currently shown, which is null until
         * updateUi has rendered one.
         */
        private fun onItemClicked(holder: GuideProgramViewHolder, channel: Channel, view: View) =
            holder.listener.onChannelClicked(channel, holder.shownProgram)
    }

    /**
     * The ticker receives this holder as its ProgressUpdater. It is started in updateUi and
     * stopped in clearPrograms.
     */
    private val progressUpdater = ProgressTicker(this)
    /**
     * Holds the program last rendered by updateUi. It is reset in bindChannel so that clicks and
     * progress never refer to the previous channel.
     */
    private var shownProgram: Program? = null

    private var showNextProgram: Boolean = false

    /**
     * With no shown program, both time getters return 0 rather than null.
     */
    override fun getEndTime(): Long? =
        shownProgram?.endDateMs ?: 0

    override fun getStartTime(): Long? =
        shownProgram?.startDateMs ?: 0

    /**
     * The progress value is scaled to a percentage and truncated. For example 0.42f gives 42 and
     * 0.999f gives 99.
     */
    override fun getProgress(): Int =
        ((shownProgram?.progress ?: 0.0f) * 100).toInt()

    override fun getView() = itemView

    override fun getProgressBar(): ProgressBar = binding.guideChannelListProgramItemProgress

    /**
     * Cancels the thumbnail request so a recycled row cannot receive an earlier image. It also
     * stops the progress ticker.
     */
    override fun clearPrograms() {
        super.clearPrograms()
        requestManager.clear(binding.guideChannelListProgramItemThumbnail)
        progressUpdater.stop()
    }

    override fun updateUi() {
        // Selects the next program or the current one, both supplied by the base class, according
        // to the flag set in bindChannel.
        val program = if (showNextProgram) nextProgram else currentProgram
        shownProgram = program
        if (program != null) {
            binding.guideChannelListProgramItemNoData.setGone()
            binding.guideChannelListProgramItemTitle.text = program.title
            binding.guideChannelListProgramItemTitle.setVisible()
            binding.guideChannelListProgramItemSubtitle.text = program.getDisplayTitle()
            binding.guideChannelListProgramItemSubtitle.setVisible()
            if (showThumbnail) {
                // The placeholder shows while the image loads, and the fallback is used when the
                // URL is null.
                requestManager.load(program.getImageUrl()).placeholder(Drawables.programPlaceholder).fallback(Drawables.programPlaceholder).into(binding.guideChannelListProgramItemThumbnail)
            }
            if (program.isLive) {
                binding.guideChannelListProgramItemLive.setVisible()
            } else {
                binding.guideChannelListProgramItemLive.setGone()
            }
            // The localized format string receives the formatted start and end times in that
            // order.
            binding.guideChannelListProgramItemSchedule.text =
                String.format(itemView.context.getString(ResourceIds.guideScheduleFormat), program.startDateMs.formatTime(), program.endDateMs.formatTime())
            binding.guideChannelListProgramItemSchedule.setVisible()
            binding.guideChannelListProgramItemProgress.setVisible()
            // Ticking is started only while a program is shown. scheduleRefresh from the base
            // class is given the program as well.
            progressUpdater.run()
            scheduleRefresh(program)
        } else {
            // Clearing the pending load first keeps an in-flight image from replacing the
            // placeholder set next.
            requestManager.clear(binding.guideChannelListProgramItemThumbnail)
            binding.guideChannelListProgramItemThumbnail.setImageResource(Drawables.programPlaceholder)
            binding.guideChannelListProgramItemTitle.setGone()
            binding.guideChannelListProgramItemSubtitle.setGone()
            binding.guideChannelListProgramItemSchedule.setGone()
            binding.guideChannelListProgramItemProgress.setGone()
            binding.guideChannelListProgramItemLive.setGone()
            val channel = channel
            // guideNoProgramInfo is shown only in the NOW column, for the current program, for a
            // known channel with access and an available stream. Every other case falls back to
            // guideNoProgram.
            if (programType == ProgramTime.NOW && !showNextProgram && channel != null) {
                if (channel.isAccess) {
                    if (channel.isStreamAvailable) {
                        binding.guideChannelListProgramItemNoData.setText(ResourceIds.guideNoProgramInfo)
                    } else {
                        binding.guideChannelListProgramItemNoData.setText(ResourceIds.guideNoProgram)
                    }
                } else {
                    binding.guideChannelListProgramItemNoData.setText(ResourceIds.guideNoProgram)
                }
            } else {
                binding.guideChannelListProgramItemNoData.setText(ResourceIds.guideNoProgram)
            }
            binding.guideChannelListProgramItemNoData.setVisible()
        }
    }

    /**
     * Beyond the base reset, this also cancels the channel logo load.
     */
    override fun reset() {
        super.reset()
        requestManager.clear(binding.guideChannelListProgramItemChannelLogo)
    }

    fun bindChannel(
        channel: Channel,
        selectedChannel: Channel?,
        showNextProgram: Boolean) {
        // These fields are set before observePrograms runs, because updateUi reads both of them.
        this.showNextProgram = showNextProgram
        this.channel = channel
        shownProgram = null

        // The number highlight follows the thumbnail's visibility.
        if (showThumbnail) {
            binding.guideChannelListProgramItemThumbnail.setVisible()
            binding.guideChannelListProgramItemChannelNumberHighlight.setVisible()
        } else {
            binding.guideChannelListProgramItemThumbnail.setGone()
            binding.guideChannelListProgramItemChannelNumberHighlight.setGone()
        }
        binding.guideChannelListProgramItemTitle.setGone()
        binding.guideChannelListProgramItemSubtitle.setGone()
        binding.guideChannelListProgramItemSchedule.setGone()
        binding.guideChannelListProgramItemProgress.setGone()
        binding.guideChannelListProgramItemLive.setGone()
        // The row stays in this loading state until updateUi renders a program or a no-data
        // message.
        binding.guideChannelListProgramItemNoData.setText(ResourceIds.guideLoading)
        binding.guideChannelListProgramItemNoData.setVisible()
        binding.guideChannelListProgramItemChannelNumber.text = channel.number.toString()
        binding.guideChannelListProgramItemChannelNumber.setVisible()
        requestManager.load(channel.getColorImageUrlForContext(binding.root.context)).into(binding.guideChannelListProgramItemChannelLogo)
        binding.guideChannelListProgramItemChannelLogo.setVisible()
        // setInvisible keeps the marker's layout space for channels with access. The marker itself
        // is shown only when the channel has no access.
        if (channel.isAccess) {
            binding.guideChannelListProgramItemOptionalChannel.setInvisible()
        } else {
            binding.guideChannelListProgramItemOptionalChannel.setVisible()
        }
        // The row is marked selected when the selected channel is equal to this channel.
        itemView.isSelected = selectedChannel == channel
        // The lambda captures the channel of this bind, so rebinding replaces the listener.
        itemView.setOnClickListener { onItemClicked(this, channel, it) }
        // Called last, once the views and fields are in their initial state.
        observePrograms()
    }
}
