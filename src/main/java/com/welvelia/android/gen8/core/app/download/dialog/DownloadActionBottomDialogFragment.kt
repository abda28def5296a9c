/*
 * Shows a bottom action sheet of download actions for one item and reports the chosen action to a
 * listener. newInstance stores the DTO with status and progress, plus canPlay and
 * showGoToDownloads, in the fragment arguments. onViewCreated reads them back, builds the action
 * list and adds one sheet row per action. Tapping a row calls the listener's onActionSelected and
 * then dismisses the sheet. The listener comes in through the constructor, not the arguments
 * Bundle.
 */
package com.welvelia.android.gen8.core.app.download.dialog

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.os.BundleCompat
import app.base.ResourceIds
import app.browse.DownloadAction
import app.download.DownloadStatus
import app.download.ui2.DownloadUtils
import kotlinx.parcelize.Parcelize
import listener.DownloadActionBottomDialogListener
import app.ui.ActionSheetFragment

@StabilityInferred(parameters = 0)
class DownloadActionBottomDialogFragment(
    private var downloadActionBottomDialogListener: DownloadActionBottomDialogListener? = null
) : ActionSheetFragment(downloadActionBottomDialogListener) {

    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(DownloadActionBottomDialogFragment::class.java)

        /**
         * Builds the actions in a fixed order. PLAY comes first, and only when canPlay is true and
         * DownloadUtils.hasProgress accepts the status and percent. Next comes PAUSE or RESUME,
         * then DELETE, then GOTO_DOWNLOADS_FRAGMENT when it is requested. Example: STOPPED with
         * canPlay true, hasProgress true and showGoToDownloads false gives PLAY, RESUME, DELETE.
         */
        private fun buildActions(
            downloadStatus: DownloadStatus,
            percentDownloaded: Float,
            showGoToDownloads: Boolean,
            canPlay: Boolean
        ): List<DownloadAction> {
            val actions = ArrayList<DownloadAction>()

            if (canPlay && DownloadUtils.hasProgress(
                    downloadStatus,
                    percentDownloaded
                )
            ) {
                actions.add(DownloadAction.PLAY)
            }

            // Any status other than the four listed adds neither PAUSE nor RESUME.
            when (downloadStatus) {
                DownloadStatus.IDLE, DownloadStatus.DOWNLOADING -> actions.add(DownloadAction.PAUSE)
                DownloadStatus.STOPPED, DownloadStatus.FAILED -> actions.add(DownloadAction.RESUME)
                else -> {}
            }

            // DELETE is added in every case, so the returned list is never empty.
            actions.add(DownloadAction.DELETE)

            if (showGoToDownloads) {
                actions.add(DownloadAction.GOTO_DOWNLOADS_FRAGMENT)
            }

            return actions
        }

        fun newInstance(
            dto: DownloadActionDialogDto,
            listener: DownloadActionBottomDialogListener,
            canPlay: Boolean,
            showGoToDownloads: Boolean
        ): DownloadActionBottomDialogFragment {
            // These argument keys must match the keys read back in onViewCreated.
            return DownloadActionBottomDialogFragment(listener).apply {
                arguments = Bundle()
                arguments?.putParcelable("kbp_dwd", dto)
                arguments?.putBoolean("kbb_sw", canPlay)
                arguments?.putBoolean("kbb_sadf", showGoToDownloads)
            }
        }
    }

    /**
     * Assigned in onViewCreated. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var dto: DownloadActionDialogDto

    private var showGoToDownloads: Boolean = false
    private var canPlay: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! throws NullPointerException if the arguments are missing or hold no DTO under
        // this key, as happens when the fragment is not built through newInstance.
        dto = arguments?.let {
            BundleCompat.getParcelable(it, "kbp_dwd", DownloadActionDialogDto::class.java)
        }!!
        // A missing flag falls back to false, which hides the play or go-to-downloads action.
        canPlay = arguments?.getBoolean("kbb_sw", false) ?: false
        showGoToDownloads = arguments?.getBoolean("kbb_sadf", false) ?: false

        setTitle(getString(ResourceIds.downloadActionTitle))
        for (action in buildActions(
            dto.downloadStatus,
            dto.percentDownloaded,
            showGoToDownloads,
            canPlay
        )) {
            addAction(
                action.iconResId,
                getString(action.labelResId),
                { onActionItemClicked(action, view) },
                action.iconPaddingResId
            )
        }
    }

    /**
     * The listener is told first and the sheet is dismissed after. With a null listener, the tap
     * only dismisses the sheet.
     */
    private fun onActionItemClicked(action: DownloadAction, view: View) {
        downloadActionBottomDialogListener?.onActionSelected(action)
        dismiss()
    }

    @Parcelize
    data class DownloadActionDialogDto(
        val downloadStatus: DownloadStatus,
        val percentDownloaded: Float
    ) : Parcelable
}
