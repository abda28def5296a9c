/*
 * Shows one recording with its title, date range, preview image, channel logo and a details list,
 * and plays it either in a local child player or on a Cast device. The arguments carry either a
 * full Record or only a recording id. onViewCreated reads them, and loadRecord binds the record at
 * once or waits for the view model lookup. bindRecord fills the views, tracks the recording state
 * in canPlay, starts playback when the record has begun, and requests details. Cast callbacks,
 * registered only while resumed, swap the local player for cast status text and save the playback
 * position that castRecord later sends. One shared dialog slot holds whichever prompt is current.
 */
package pelvalia

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.os.BundleCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.R
import app.browse.ImageFormat
import app.browse.TileSize
import app.core.ActivityUtils
import app.core.AnalyticsEvents
import app.core.DayClock
import app.extension.ImageUtils
import app.extension.getColorImageUrlForContext
import app.extension.formatTime
import app.extension.isToday
import app.extension.isTomorrow
import app.extension.setGone
import app.extension.setInvisible
import app.extension.setVisible
import app.extension.toImages
import app.extension.StringExtension.capitalize
import app.fip.SettingsFragment
import app.content.viewmodel.RecordBaseFragment
import app.playback.state.RecordStatus
import app.player2.PlayerInfoFragment
import app.ui.binding.RecordFipBinding
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.record.model.RecordDetails
import com.dalrera.android.tv.record.model.RecordStream
import com.bumptech.glide.Glide
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.welvelia.android.gen8.core.app.cast.CastSessionHelper
import com.welvelia.android.gen8.core.app.cast.CastSessionListener
import com.welvelia.android.gen8.core.app.cast.CastViewModel
import com.welvelia.android.gen8.core.app.fip.FipActivity
import app.recordplayback.RecordPlaybackFragment
import dialog2.ConfirmDialog
import dialog2.ConfirmDialog.ConfirmDialogListener
import org.slf4j.LoggerFactory
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import app.record.RecordViewModel
import app.display.ResourceHelper

class RecordFipFragment : SettingsFragment(), DetailsAdapter.Listener {

    /**
     * Builds and compares argument bundles. The keys "bkp_record" and "bks_recording_id" must
     * match the ones readArguments looks up.
     */
    companion object RecordArgs {
        private val log = LoggerFactory.getLogger(RecordFipFragment::class.java)

        /**
         * Carries the full Record, so the fragment can bind it without a lookup.
         */
        fun forRecord(record: Record): Bundle {
            val arguments = Bundle()
            arguments.putParcelable("bkp_record", record)
            return arguments
        }

        /**
         * Carries only the id, so loadRecord must fetch the record through getRecordByRecordingId
         * before anything is shown.
         */
        fun forRecordingId(recordingId: String): Bundle {
            val arguments = Bundle()
            arguments.putString("bks_recording_id", recordingId)
            return arguments
        }

        /**
         * Compares targets by recording id, whichever argument form was used. A Record's
         * recordingId takes precedence over the string key. An old bundle holding a Record with id
         * "a" and a new bundle holding the string "a" match. Two bundles with neither key also
         * match, because null equals null.
         */
        fun isSameTarget(oldArgs: Bundle?, newArgs: Bundle?): Boolean {
            val oldRecord = oldArgs?.let { BundleCompat.getParcelable(it, "bkp_record", Record::class.java) }
            val oldId = oldRecord?.recordingId ?: oldArgs?.getString("bks_recording_id")

            val newRecord = newArgs?.let { BundleCompat.getParcelable(it, "bkp_record", Record::class.java) }
            val newId = newRecord?.recordingId ?: newArgs?.getString("bks_recording_id")

            return oldId == newId
        }
    }

    /**
     * Non-null only between onCreateView and onDestroyView. Every view access goes through ?., so
     * callbacks that arrive after the view is gone change nothing.
     */
    private var binding: RecordFipBinding? = null
    /**
     * The record currently shown. It is replaced by onRecordLoaded, playRecord and sendToCast.
     */
    private var record: Record? = null
    private var recordingId: String? = null
    /**
     * Playback position in milliseconds, captured when a cast session starts. castRecord passes it
     * on and then resets it to 0, so a later cast starts from the beginning.
     */
    private var startPosition: Long = 0
    /**
     * The single dialog slot. Each of the four methods that create a dialog first dismisses the
     * one already showing, so at most one prompt is visible.
     */
    private var dialog: ConfirmDialog? = null
    /**
     * Last value reported by observeIsRecording. bindRecord resets it to false, and it is cleared
     * again after the stop dialog opens. stopPlaybackIfNeeded requires it.
     */
    private var canPlay: Boolean = false
    /**
     * When set, goBack plays this record instead of navigating back.
     */
    private var pendingRecord: Record? = null
    /**
     * Returned as-is by isDialogAllowed.
     */
    private var exitBlocked: Boolean = false

    private val recordViewModel by viewModels<RecordViewModel> { RecordViewModel.factory }
    /**
     * Scoped to the activity, so this instance is shared with other fragments of the same activity
     * rather than owned by this fragment.
     */
    private val castViewModel by viewModels<CastViewModel>(ownerProducer = { requireActivity() }) { CastViewModel.factory }
    /**
     * The same instance must be passed to both add (in onResume) and remove (in onPause); a
     * different instance would leave the first one registered.
     */
    private var mCastSessionManagerListener: SessionManagerListener<CastSession> = CastCallbacks()

    /**
     * Receives details and actions for display; this fragment is its Listener and answers
     * onActionClick.
     */
    private var detailsAdapter = DetailsAdapter(this)

    /**
     * A key that is absent leaves its field unchanged, and null arguments change nothing. When
     * both keys are present, both fields are set, and loadRecord then prefers the Record.
     */
    private fun readArguments() {
        val args = arguments
        if (args != null) {
            if (args.containsKey("bkp_record")) {
                record = BundleCompat.getParcelable(args, "bkp_record", Record::class.java)
            }
            if (args.containsKey("bks_recording_id")) {
                recordingId = args.getString("bks_recording_id")
            }
        }
    }

    // Returns true when the record is terminated and was handed back to the view model
    private fun tryCastRecord(record: Record): Boolean {
        // A terminated record is only refreshed through the view model and no prompt appears. The
        // true result lets onSessionStarted close the local player.
        if (record.status == RecordStatus.TERMINATED) {
            releaseRecord(record)
            return true
        }
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        // createMessageOnly may return null; the dialog slot then becomes null and nothing is
        // shown.
        dialog = ConfirmDialog.createMessageOnly(
            requireContext(),
            record.title,
            getString(R.string.quit_for_cast)
        )?.apply {
            setCancelable(true)
            show()
        }
        return false
    }

    /**
     * With neither a record nor an id, nothing is bound and the screen stays empty.
     */
    private fun loadRecord() {
        val myRecord = record
        if (myRecord != null) {
            bindRecord(myRecord)
        } else if (recordingId != null) {
            // The lookup is tied to the view lifecycle, so results arriving after onDestroyView
            // are dropped. Each later emission rebinds the screen.
            recordViewModel.getRecordByRecordingId(recordingId!!).observe(viewLifecycleOwner) { onRecordLoaded(it) }
        }
    }

    /**
     * A null lookup result opens the blocking error dialog, whose only button finishes the
     * activity.
     */
    private fun onRecordLoaded(record: Record?) {
        if (record == null) {
            showErrorDialog()
        } else {
            this.record = record
            bindRecord(record)
        }
    }

    /**
     * A success is ignored while no record is loaded. The result is assumed to be a list of
     * RecordStream.
     */
    private fun onStreamsResult(result: DataResult<*>) {
        when (result) {
            is DataResult.Success -> {
                record?.let {
                    @Suppress("UNCHECKED_CAST")
                    castRecord(it, result.result as List<RecordStream>)
                }
            }
            is DataResult.Failure -> {
                // A failure replaces any showing prompt with the view model's status message,
                // under an empty title.
                dialog?.takeIf { it.isShowing }?.dismiss()
                dialog = ConfirmDialog.createMessageOnly(
                    requireContext(),
                    "",
                    recordViewModel.getStatusMessage(requireContext())
                )
                dialog?.show()
            }
        }
    }

    /**
     * Only a false presence result reacts, by opening the error dialog that closes the activity.
     */
    private fun onCheckResult(result: Boolean) {
        if (!result) {
            showErrorDialog()
        }
    }

    /**
     * Does nothing without a record. With a connected cast session it goes through tryCastRecord,
     * so no local player is started.
     */
    private fun showRecord() {
        val myRecord = record
        if (myRecord != null) {
            if (CastSessionHelper.INSTANCE.isSessionConnected()) {
                tryCastRecord(myRecord)
            } else {
                showPlayer(myRecord)
            }
        }
    }

    private fun releaseRecord(record: Record) {
        recordViewModel.refreshRecord(record)
    }

    /**
     * Looks up the channel by epgId and picks a stream from the list. When getMediaStream returns
     * null, nothing is cast and startPosition is kept for a later attempt.
     */
    private fun castRecord(record: Record, result: List<RecordStream>) {
        val channel = recordViewModel.findChannel(record.epgId)
        val stream = recordViewModel.getMediaStream(record, channel, result)
        if (stream != null) {
            castViewModel.castRecord(requireContext(), stream, record, channel, startPosition)
            startPosition = 0
        }
    }

    /**
     * With a pending record, that record is played and the pending slot is cleared; otherwise the
     * back press goes to the activity's dispatcher.
     */
    private fun goBack() {
        val myPendingRecord = pendingRecord
        if (myPendingRecord != null) {
            playRecord(myPendingRecord)
            pendingRecord = null
        } else {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun playRecord(record: Record) {
        this.record = record

        // Update UI with new record
        bindRecord(record)

        // Test cast
        if (CastSessionHelper.INSTANCE.isSessionConnected()) {
            tryCastRecord(record)
        } else {
            // An existing player is reused only when it is added and is a RecordPlaybackFragment.
            // Any other existing presenter is left untouched and nothing plays.
            val child = presenter
            if (child != null) {
                if (child.isAdded && child is RecordPlaybackFragment) {
                    child.updateRecord(record)
                }
            } else {
                showPlayer(record)
            }
        }
    }

    // Asks whether to stop an ongoing recording before leaving; returns true when the dialog was shown
    fun stopPlaybackIfNeeded(closeOnDialog: Boolean = false): Boolean {
        // Checked first, because the stop prompt is never offered while in picture-in-picture.
        val isPictureInPicture = ActivityUtils.isInPipMode(requireActivity())
        val myRecord = record
        var result = false
        // The stop prompt needs all of these: a loaded record, a local RecordPlaybackFragment, no
        // picture-in-picture, and canPlay, which is the recording state last reported by
        // observeIsRecording.
        if (myRecord != null && presenter is RecordPlaybackFragment && !isPictureInPicture && canPlay) {
            val playerFragment = presenter as RecordPlaybackFragment
            // Only a finished playback leads to the prompt. The presenter's top-end action runs,
            // the record is deleted, and the stop dialog opens. canPlay is then cleared so the
            // prompt is not offered again until observeIsRecording reports true.
            if (playerFragment.isPlaybackFinished()) {
                presenter?.onTopEndClick()
                recordViewModel.deleteRecord(myRecord)
                showStopDialog(myRecord, closeOnDialog)
                canPlay = false
                result = true
            }
        }
        // With closeOnDialog and no dialog shown, the activity finishes at once. When the dialog
        // is shown, its buttons finish it later.
        if (closeOnDialog && !result) {
            requireActivity().finish()
        }
        return result
    }

    /**
     * Used when the stop dialog was opened with closeOnDialog. A failure shows a message first,
     * but the activity finishes either way.
     */
    private val finishObserver = Observer<DataResult<*>> { result ->
        handleResult(result)
        requireActivity().finish()
    }

    /**
     * Same reporting as finishObserver, but it continues through goBack instead of finishing.
     */
    private val backObserver = Observer<DataResult<*>> { result ->
        handleResult(result)
        goBack()
    }

    /**
     * A failed update is reported with the recordings' status message; a success needs nothing.
     */
    private fun handleResult(result: DataResult<*>) {
        if (result is DataResult.Failure) {
            showMessage(recordViewModel.getStatusMessage(requireContext()))
        }
    }

    /**
     * commitAllowingStateLoss lets this run from cast callbacks after the state is saved, where a
     * plain commit would throw. A presenter that is not added is left assigned.
     */
    fun closePlayer() {
        val fragment = presenter
        if (fragment != null && fragment.isAdded) {
            childFragmentManager.beginTransaction()
                .remove(presenter!!)
                .commitAllowingStateLoss()
            presenter = null
        }
    }

    private fun showErrorDialog() {
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        // Not cancelable, so the OK button, which finishes the activity, is the only way out.
        dialog = ConfirmDialog.createWithOk(
            requireContext(),
            getString(R.string.error_title),
            getString(R.string.error_message),
            getString(R.string.close)
        )
        dialog?.run {
            setCancelable(false)
            setListener(object : ConfirmDialogListener {
                override fun onOkClicked() {
                    requireActivity().finish()
                }
            })
            show()
        }
    }

    private fun showStopDialog(record: Record, closeOnDialog: Boolean = false) {
        // Scheduled length in whole minutes, using integer division of millisecond timestamps. For
        // example, a begin of 0 and an end of 5,400,000 gives 90.
        val duration = (record.endTimestamp - record.beginTimestamp) / (60 * 1000)
        AnalyticsEvents.trackView(getString(R.string.view_record_stop))
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = ConfirmDialog.createWithOkAndCancel(
            requireContext(),
            getString(R.string.done_recording),
            String.format(getString(R.string.add_time_to_record), record.title, duration.toString()),
            getString(R.string.stop_recording),
            getString(R.string.keep_recording)
        )
        // OK first updates the record timing and then finishes or goes back through an observer.
        // Cancel does the same navigation without any update.
        dialog?.setListener(object : ConfirmDialogListener {
            override fun onOkClicked() {
                AnalyticsEvents.trackAction(
                    getString(R.string.action_record_stop),
                    getString(R.string.action_record_stop_yes)
                )

                if (closeOnDialog) {
                    recordViewModel
                        .updateRecordTiming(record)
                        .observe(viewLifecycleOwner, finishObserver)
                } else {
                    recordViewModel
                        .updateRecordTiming(record)
                        .observe(viewLifecycleOwner, backObserver)
                }
            }

            override fun onCancelClicked() {
                AnalyticsEvents.trackAction(
                    getString(R.string.action_record_stop),
                    getString(R.string.action_record_stop_no)
                )
                if (closeOnDialog) {
                    requireActivity().finish()
                } else {
                    goBack()
                }
            }

            // A cancel event takes the same path as the Keep button, tracking and navigation
            // included.
            override fun onCancel(dialogInterface: DialogInterface?) {
                onCancelClicked()
            }
        })
        dialog?.show()
    }

    /**
     * Reuses any existing presenter instance, but gives it fresh arguments and this fragment as
     * its listener before placing it in the container.
     */
    private fun showPlayer(record: Record) {
        binding?.recordFipFragmentPlayerLayout?.setVisible()
        if (presenter == null) {
            presenter = RecordPlaybackFragment()
        }
        presenter?.arguments = RecordPlaybackFragment.newArguments(record)
        presenter?.setPlayerListener(this)
        childFragmentManager.beginTransaction()
            .replace(R.id.fip_child_fragment_container, presenter!!)
            .commit()

        // Invisible rather than gone, so the image still keeps its space in the layout while the
        // player runs.
        binding?.recordFipFragmentImage?.setInvisible()
    }

    /**
     * Only stores the record returned by keepRecord and refreshes the adapter's actions; no cast
     * is started here.
     */
    private fun sendToCast(record: Record) {
        this.record = record
        detailsAdapter.updateActions(requireContext(), record)
    }

    private fun bindRecord(record: Record) {
        // Title
        binding?.recordFipFragmentTitle?.text = record.title

        // Date
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = record.beginTimestamp
        // Gives today or tomorrow by name, or else the weekday with day/month from the pattern
        // "EEEE dd/MM", capitalized. The begin–end time range is then appended after a space.
        var date =
            if (calendar.isToday()) {
                getString(R.string.common_today)
            } else {
                if (calendar.isTomorrow()) {
                    getString(R.string.common_tomorrow)
                } else {
                    SimpleDateFormat("EEEE dd/MM", Locale.getDefault())
                        .format(record.beginTimestamp)
                        .capitalize()
                }
            }
        date += " "
        date += getString(
            R.string.date_range,
            record.beginTimestamp.formatTime(),
            record.endTimestamp.formatTime()
        )
        binding?.recordFipFragmentDate?.text = date

        // Preview image
        binding?.recordFipFragmentImage?.let {
            val record_images = record.images.toImages()
            val imageUrl = ImageUtils.getImageUrl(
                record_images,
                requireContext(),
                ImageFormat.FORMAT_16_9,
                TileSize.EXTRA_TALL,
                strictMode = true
            )

            if (imageUrl != null) {
                // The Glide signature becomes part of the cache key, so a cached image is reused
                // while DayClock.currentDay() returns the same value and is loaded again once it
                // changes.
                Glide.with(this)
                    .load(imageUrl)
                    .signature(DayClock.currentDay())
                    .into(it)
            }
        }

        // Channel logo
        binding?.recordFipFragmentChannelLogo?.let {
            // The logo is cleared when the channel is unknown or has no URL, so the logo of a
            // record shown earlier does not stay on screen.
            val channel = recordViewModel.findChannel(record.epgId)
            if (channel != null) {
                channel.getColorImageUrlForContext(requireContext())?.let { url ->
                    Glide.with(requireContext())
                        .load(url)
                        .into(it)
                } ?: it.setImageDrawable(null)
            } else {
                it.setImageDrawable(null)
            }
        }

        // Recording state
        canPlay = false
        recordViewModel.observeIsRecording(record).observe(viewLifecycleOwner ) {
            canPlay = it
        }

        // A record that has already started begins playing, or goes through the cast path, as soon
        // as it is bound.
        if (record.hasStarted) {
            showRecord()
        }

        // A failed details request still updates the adapter, passing null details, so the list
        // reflects the new record.
        recordViewModel.getRecordData(record)
            .observe(viewLifecycleOwner) { onRecordDetails(record, it) }
    }

    private fun onRecordDetails(record: Record, result: DataResult<*>) {
        when (result) {
            is DataResult.Success<*> -> {
                @Suppress("UNCHECKED_CAST")
                val data = result.result as RecordDetails
                detailsAdapter.updateDetails(requireContext(), record, data)
            }
            is DataResult.Failure -> detailsAdapter.updateDetails(requireContext(), record, null)
        }
    }

    override fun isDialogAllowed() = exitBlocked

    /**
     * Does nothing without a record. The record returned by keepRecord replaces the current one
     * through sendToCast.
     */
    override fun onActionClick() {
        record?.let {
            keepRecord(
                it,
                object : RecordBaseFragment.RecordCallback {
                    override fun onResult(record: Record) {
                        sendToCast(record)
                    }
                }
            )
        }
    }

    // lifecycle //

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = RecordFipBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * The dialog is dismissed together with the view so it cannot outlive the screen it belongs
     * to.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        binding = null
    }

    override fun onPause() {
        super.onPause()
        // The listener is registered only while the fragment is resumed, so cast events are not
        // received while paused.
        CastContext.getSharedInstance()?.sessionManager?.removeSessionManagerListener(mCastSessionManagerListener, CastSession::class.java)
    }

    override fun onResume() {
        super.onResume()
        CastContext.getSharedInstance()?.sessionManager?.addSessionManagerListener(mCastSessionManagerListener, CastSession::class.java)
    }

    /**
     * readArguments must run before loadRecord, and the adapter must be attached before details
     * arrive.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.recordFipFragmentRecycler?.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(-1) is true once the list has moved away from its top, which
                // is when the shadow is shown.
                if (recyclerView.canScrollVertically(-1)) {
                    binding?.recordFipFragmentShadow?.setVisible()
                } else {
                    binding?.recordFipFragmentShadow?.setInvisible()
                }
            }
        })

        readArguments()

        val myActivity = requireActivity()
        // The title is set only when the host is a FipActivity.
        if (myActivity is FipActivity) {
            myActivity.setActionBarTitle(getString(R.string.record_picker_title))
        }

        // Bind views & VM
        recordViewModel.presence.observe(viewLifecycleOwner) { onCheckResult(it) }
        binding?.recordFipFragmentRecycler?.layoutManager = LinearLayoutManager(context)
        binding?.recordFipFragmentRecycler?.adapter = detailsAdapter

        // Load record and show stuff
        loadRecord()
        recordViewModel.recordResult
            .observe(viewLifecycleOwner) { onStreamsResult(it) }
    }

    /**
     * stopPlaybackIfNeeded runs only when the base check returns false, and it may open the stop
     * dialog.
     */
    override fun isChecked(): Boolean {
        var result = super.isChecked()
        if (!result) {
            result = stopPlaybackIfNeeded()
        }
        return result
    }

    /**
     * The parameter is not used; the record already held by the fragment is shown.
     */
    fun watchRecord(record: Record) {
        showRecord()
    }

    /**
     * Built from the current record, which may still be null before loading completes.
     */
    override fun getContentArguments() = PlayerInfoFragment.createRecordArgs(record)

    override fun shouldHandleBack(): Boolean {
        // A showing dialog also claims the back press.
        return super.shouldHandleBack() || (dialog?.isShowing == true)
    }

    /**
     * Unlike onFullscreenEntered, this detaches the end edge and ratio on every device.
     */
    override fun onPipEntered() {
        binding?.let {
            // The end edge is attached to the parent and the ratio is dropped, so the player fills
            // the container whatever the screen size.
            val set = ConstraintSet()
            set.clone(it.recordFipFragmentContainer)
            set.connect(R.id.fip_child_fragment_container, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            set.setDimensionRatio(R.id.fip_child_fragment_container, null)
            set.connect(R.id.fip_child_fragment_container, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            set.applyTo(it.recordFipFragmentContainer)
            it.recordFipFragmentTitle.setGone()
            it.recordFipFragmentChannelLogo.setGone()
            it.recordFipFragmentRecycler.setGone()
        }
    }

    /**
     * Only tablets get back the end guideline and the 16:9 ratio. On every device the bottom edge
     * is reattached to the details view and the hidden views return.
     */
    override fun onFullscreenExited() {
        binding?.let {
            val set = ConstraintSet()
            set.clone(it.recordFipFragmentContainer)
            // On large layouts the player sits beside the details
            if (ResourceHelper.isTablet(requireContext())) {
                set.connect(R.id.fip_child_fragment_container, ConstraintSet.END, R.id.record_fip_fragment_end_guideline, ConstraintSet.END)
                set.setDimensionRatio(R.id.fip_child_fragment_container, "16:9")
            }
            set.connect(R.id.fip_child_fragment_container, ConstraintSet.BOTTOM, R.id.record_fip_fragment_details, ConstraintSet.TOP)
            set.applyTo(it.recordFipFragmentContainer)
            it.recordFipFragmentRecycler.setVisible()
            it.recordFipFragmentTitle.setVisible()
            it.recordFipFragmentChannelLogo.setVisible()
        }
    }

    /**
     * Only on tablets are the end guideline and the ratio replaced. Every device pins the bottom
     * edge to the parent and hides the title, logo and list.
     */
    override fun onFullscreenEntered() {
        binding?.let {
            val set = ConstraintSet()
            set.clone(it.recordFipFragmentContainer)
            if (ResourceHelper.isTablet(requireContext())) {
                set.connect(R.id.fip_child_fragment_container, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                set.setDimensionRatio(R.id.fip_child_fragment_container, null)
            }
            set.connect(R.id.fip_child_fragment_container, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            set.applyTo(it.recordFipFragmentContainer)
            it.recordFipFragmentTitle.setGone()
            it.recordFipFragmentChannelLogo.setGone()
            it.recordFipFragmentRecycler.setGone()
        }
    }

    /**
     * Moves the cast info text through connecting, connected and disconnecting, and hands the
     * record over to casting once a session starts.
     */
    private inner class CastCallbacks : CastSessionListener() {
        override fun onSessionStarting(castSession: CastSession) {
            val deviceName = CastSessionHelper.INSTANCE.getCastDeviceName()
            binding?.recordFipFragmentCastInfo?.setVisible()
            // While connecting, the preview image replaces the local player layout.
            binding?.recordFipFragmentImage?.setVisible()
            binding?.recordFipFragmentCastInfo?.text = if (!deviceName.isNullOrEmpty()) {
                getString(R.string.player_video_casting_connecting, deviceName)
            } else {
                getString(R.string.player_video_casting_connecting_default)
            }
            binding?.recordFipFragmentPlayerLayout?.setGone()
        }

        override fun onSessionStarted(castSession: CastSession, sessionId: String) {
            val deviceName = CastSessionHelper.INSTANCE.getCastDeviceName()
            binding?.recordFipFragmentCastInfo?.setVisible()
            binding?.recordFipFragmentCastInfo?.text = if (!deviceName.isNullOrEmpty()) {
                getString(R.string.player_video_casting_connected, deviceName)
            } else {
                getString(R.string.player_video_casting_connected_default)
            }

            record?.let {
                // Save current position for cast
                presenter?.let { fragment ->
                    if (fragment is RecordPlaybackFragment) {
                        // The position is saved before tryCastRecord, so castRecord can resume
                        // from it.
                        startPosition = fragment.getCurrentPositionMs()
                    }
                }
                /**
                 * Only a terminated record closes the local player here. Otherwise the
                 * quit-for-cast prompt shows and the player is left in place.
                 */
                if (tryCastRecord(it)) {
                    closePlayer()
                }
            }
        }

        override fun onSessionEnding(castSession: CastSession) {
            val deviceName = CastSessionHelper.INSTANCE.getCastDeviceName()
            binding?.recordFipFragmentCastInfo?.setVisible()
            binding?.recordFipFragmentCastInfo?.text = if (!deviceName.isNullOrEmpty()) {
                getString(R.string.player_video_casting_disconnecting, deviceName)
            } else {
                getString(R.string.player_video_casting_disconnecting_default)
            }
        }

        override fun onSessionEnded(castSession: CastSession, error: Int) {
            // Only the cast text is hidden. The local player is not restored here.
            binding?.recordFipFragmentCastInfo?.setInvisible()
        }
    }
}
