package app.ui.sheet

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.base.ViewIds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.slf4j.LoggerFactory

/**
 * Base bottom sheet fragment.
 * Expands the sheet and, if requested, makes it full screen
 *
 * @property fullscreen if true the view will be full screen
 */
open class BottomSheetFragment(private val fullscreen: Boolean = false) : BottomSheetDialogFragment() {

    companion object {
        private val LOG = LoggerFactory.getLogger(BottomSheetFragment::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // dialog is null when the fragment is not shown as a dialog, and then nothing is changed.
        dialog?.let {
            val bottomSheet = (it as BottomSheetDialog).findViewById<FrameLayout>(ViewIds.bottomSheetContainer)
            val behavior = BottomSheetBehavior.from(bottomSheet!!)
            // Expanded so the sheet does not first open at its peek height.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED

            if (fullscreen) {
                // Only the height is forced, so the sheet fills the screen vertically.
                bottomSheet.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }
}
