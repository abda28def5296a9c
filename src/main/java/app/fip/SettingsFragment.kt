/*
 * An abstract host fragment that coordinates a player presenter with the settings and info UI
 * shown over it. onDetailsRequested opens a settings list sheet, and a chosen entry comes back
 * through onSettingSelected, which either attaches an overlay on the presenter or opens one of
 * three option sheets kept in optionSheet. When playback pauses, the player controller is hidden
 * and a PlayerInfoFragment built from getContentArguments is placed in the content container, and
 * closing the player removes it. A configuration change dismisses every visible sheet and drops
 * that info fragment. Until a subclass assigns presenter, every call through it does nothing.
 */
package app.fip

import android.content.res.Configuration
import android.os.Bundle
import app.base.ResourceIdsGroupW
import app.content.viewmodel.RecordBaseFragment
import app.core.text.Checkable
import app.player2.BasePlayerFragment
import app.player2.PlayerInfoFragment
import app.track.dialog.AudioDialogFragment
import app.track.dialog.SettingsListFragment
import app.track.dialog.SubtitleDialogFragment
import app.track.dialog.VideoQualityDialog
import app.ui.sheet.BottomSheetFragment
import com.welvelia.android.gen8.core.model.SettingEntry
import org.slf4j.LoggerFactory
import settings.SettingsListener

abstract class SettingsFragment : RecordBaseFragment() , Checkable, SettingsListener, BasePlayerFragment.PlayerListener, PlayerInfoFragment.PlayerListener {

    companion object {
        private val logger = LoggerFactory.getLogger(SettingsFragment::class.java)
    }

    /**
     * Setting handling
     */
    private var settingsSheet : SettingsListFragment? = null

    /**
     * Track option display and interaction
     */
    private var optionSheet : BottomSheetFragment? = null

    /**
     * Content showed in the presenter
     */
    private var contentFragment : PlayerInfoFragment? = null

    abstract fun getContentArguments(): Bundle

    protected var presenter: BasePlayerFragment? = null

    // Class management -------------------------------------------------------------------------

    /**
     * Detail actions
     */
    override fun onDetailsRequested() {
        // childFragmentManager is only usable while the fragment is attached, so a request that
        // arrives after detach is dropped; each accepted request builds a fresh sheet and
        // overwrites the previous reference.
        if (isAdded) {
            settingsSheet = SettingsListFragment()
            settingsSheet?.show(childFragmentManager, null)
        }
    }

    // Public method ----------------------------------------------------------------------------

    /**
     * Content visibility
     */
    fun isContentActive(): Boolean {
        // With no presenter this is false; otherwise playback must be active and shouldHandleBack
        // must report that nothing needs back handling.
        return this.isPresenterActive() && !shouldHandleBack()
    }

    /**
     * Stop presenting the content
     */
    fun stopPresenter() {
        presenter?.enterPipLayout()
    }

    /**
     * Handle failure display
     */
    fun showMessage(message: String) {
        presenter?.showErrorMessage(message)
    }

    /// Private method ---------------------------------------------------------------------------

    private fun isPresenterActive(): Boolean {
        // A null presenter counts as inactive.
        return presenter?.isPlaybackActive ?: false
    }

    private fun removeContentFragment() {
        // Only an attached fragment is removed and the reference cleared; a created but not yet
        // added instance is kept and reused by attachContentFragment.
        if (contentFragment?.isAdded == true) {
            val ft = childFragmentManager.beginTransaction()
            ft.remove(contentFragment!!).commit()
            contentFragment = null
        }
    }

    private fun attachContentFragment() {
        if (isAdded) {
            // One instance is reused across pauses, but its arguments are re-read from
            // getContentArguments on every attach so it reflects the subclass's current data.
            if (contentFragment == null) {
                contentFragment = PlayerInfoFragment()
            }
            contentFragment?.arguments = getContentArguments()
            contentFragment?.setListener(this)

            val ft = childFragmentManager.beginTransaction()
            // replace swaps out whatever already sits in the content container, so repeated pauses
            // leave a single info fragment there.
            ft.replace(ResourceIdsGroupW.contentContainer, contentFragment!!).commit()

        }
    }

    // Class override ---------------------------------------------------------------------------

    /**
     * Check if back handling is needed
     */
    open fun shouldHandleBack(): Boolean {
        return isDialogShowing()
    }

    // Interface override -----------------------------------------------------------------------

    // PlayerListener ---------------------------------------------------------------------------

    override fun onPlayerClosed() {
        // remove Fragment content
        removeContentFragment()
    }

    /**
     * The controller is hidden first, so the info fragment is not shown under visible player
     * controls.
     */
    override fun onPlaybackPaused() {
        presenter?.hideController()
        // display Fragment content
        attachContentFragment()
    }

    // Configuration interface ------------------------------------------------------------------

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // check if setting are visible
        if (settingsSheet?.isVisible == true) {
            settingsSheet?.dismiss()
        }
        // check if list of item is visible
        if (optionSheet?.isVisible == true) {
            optionSheet?.dismiss()
        }
        // Removing the info fragment here means it is rebuilt with fresh arguments on the next
        // pause rather than surviving the configuration change.
        if (contentFragment?.isAdded == true) {
            removeContentFragment()
        }
    }

    // SettingsListener interface ---------------------------------------------------------------

    /**
     * Delegate setting action or dialog display
     */
    override fun onSettingSelected(settingEntry: SettingEntry) {
        // Entry ids are checked in this order, and an id that matches none of the four branches is
        // ignored.
        if (settingEntry.entryId == ResourceIdsGroupW.overlayEntry) {
            // remove settings
            if (settingsSheet?.isVisible == true) {
                settingsSheet?.dismiss()
            }
            // attach overlay
            if (presenter?.isVisible == true) {
                // The overlay is attached only while the presenter is visible; the settings sheet
                // is dismissed either way.
                presenter?.attachOverlayView()
            }
        } else if (settingEntry.entryId == ResourceIdsGroupW.videoQualityEntry) {
            // open video quality dialog
            optionSheet = VideoQualityDialog()
            // All three option dialogs share one tag and the optionSheet field, so only the most
            // recently opened one is dismissed on a configuration change.
            optionSheet!!.show(childFragmentManager, SettingsFragment::class.java.simpleName)
        } else if (settingEntry.entryId == ResourceIdsGroupW.audioEntry) {
            // open audio dialog
            optionSheet = AudioDialogFragment()
            optionSheet!!.show(childFragmentManager, SettingsFragment::class.java.simpleName)
        } else if (settingEntry.entryId == ResourceIdsGroupW.subtitleEntry) {
            // open subtitle dialog
            optionSheet = SubtitleDialogFragment()
            optionSheet!!.show(childFragmentManager, SettingsFragment::class.java.simpleName)
        }
    }

    // Checkable listener interface -------------------------------------------------------------

    override fun isChecked(): Boolean {
        // Steps back one layer at a time: an attached info fragment is removed first and reported
        // as handled; otherwise the presenter's fullscreen exit decides the result, and with
        // neither attached the result is false.
        if (contentFragment?.isAdded == true) {
            removeContentFragment()
            return true
        }
        if (presenter?.isAdded == true) {
            return presenter?.tryExitFullscreen() ?: false
        }
        return false
    }
}
