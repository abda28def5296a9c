/*
 * Adds a remote-control entry to a subclass toolbar and shows notifications in a fragment that the
 * subclass supplies. Both view-model streams are observed only between onResume and onPause, so
 * remote lists and notifications arrive only while the activity is in the foreground.
 * updateRemotes keeps the latest remote list in remotes, and the toolbar item reads it to pick a
 * target. With no remote it opens RemoteActivity without an id, with one it opens that remote
 * directly, and with several it shows a popup of names.
 */
package com.welvelia.android.gen8.core

import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.widget.PopupMenu
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import com.welvelia.android.gen8.core.app.notification.NotificationFragment
import com.welvelia.android.gen8.core.app.notification.NotificationViewModel
import com.welvelia.android.gen8.core.app.remote.RemoteActivity
import com.welvelia.android.gen8.core.app.remote.RemoteControlViewModel
import notification.NotificationConfig
import remotecontrol.RemoteControlModel
import app.remote.log.RemoteEventLogger

abstract class NotificationRemoteActivity : BaseActivity() {
    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(NotificationRemoteActivity::class.java)
    }

    /**
     * Returning null, the default, means no icons are tinted and the remote popup falls back to
     * launching RemoteActivity without an id.
     */
    protected open fun getToolbar(): Toolbar? {
        return null
    }

    protected abstract fun getNotificationFragment(): NotificationFragment

    /**
     * Each icon is mutated before tinting, so the tint applies to this instance rather than to
     * shared drawable state; items missing from the menu are skipped.
     */
    protected open fun tintToolbarIcons(i: Int) {
        getToolbar()?.apply {
            navigationIcon?.mutate()?.setTint(i)
            menu.findItem(R.id.ID_GROUP_NAME)?.icon?.mutate()?.setTint(i)
            menu.findItem(R.id.ID_GROUP_HOME_SEARCH)?.icon?.mutate()?.setTint(i)
            menu.findItem(R.id.ID_GROUP_VOICE_SEARCH)?.icon?.mutate()?.setTint(i)
            menu.findItem(R.id.ID_GROUP_REMOTE_CONTROL)?.icon?.mutate()?.setTint(i)
        }
    }

    protected val remoteViewModel by viewModels<RemoteControlViewModel> { RemoteControlViewModel.factory }

    /**
     * Starts empty, so until the first emission the remote item launches RemoteActivity without an
     * id.
     */
    private var remotes = emptyList<RemoteControlModel>()

    /**
     * Assigned in onCreate, which runs before onResume registers it.
     */
    private lateinit var remoteControlListObserver: Observer<List<RemoteControlModel>>

    /**
     * A null configuration is ignored, so the fragment keeps whatever notification it already has.
     */
    private val notificationObserver = Observer<NotificationConfig?> {
        if (it != null) {
            getNotificationFragment().setNotification(it)
        }
    }

    private val notificationViewModel by viewModels<NotificationViewModel> { NotificationViewModel.getFactory() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        remoteControlListObserver = Observer { updateRemotes(it) }
    }

    /**
     * Handle selection.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.ID_GROUP_REMOTE_CONTROL -> {
                openRemoteSelection()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        remoteViewModel.remoteStateLiveData.observe(this, remoteControlListObserver)
        notificationViewModel.notifications.observe(this, notificationObserver)
    }

    override fun onPause() {
        super.onPause()
        dismissDialog()
        remoteViewModel.remoteStateLiveData.removeObserver(remoteControlListObserver)
        // The notification is hidden on leaving the foreground, because no new notification
        // reaches the fragment until the next onResume.
        if (getNotificationFragment().isShown()) {
            getNotificationFragment().hideNotification()
        }
        notificationViewModel.notifications.removeObserver(notificationObserver)
    }

    /**
     * Works on a copy of the emitted list. Each previous remote that is not equal to one in the
     * new list is logged as lost: old [A, B] and new [B] log only A, and newly added remotes are
     * never logged.
     */
    private fun updateRemotes(list: List<RemoteControlModel>) {
        val remoteList = mutableListOf<RemoteControlModel>()
        remoteList.addAll(list)

        // check remote that are no more available
        remotes.forEach {
            if (!remoteList.contains(it)) {
                RemoteEventLogger.logLost(it.name)
            }
        }

        remotes = remoteList
    }

    private fun openRemoteSelection() {
        when (remotes.size) {
            0 -> {
                RemoteActivity.launch(this)
            }

            1 -> {
                RemoteActivity.launch(
                    this,
                    remoteId = remotes.first().name,
                )
            }

            else -> {
                showRemotePopup()
            }
        }
    }

    private fun showRemotePopup() {
        val anchor = getToolbar()
        if (anchor != null) {
            val popup = PopupMenu(this, anchor, Gravity.END)
            val menuInflater = popup.menuInflater
            menuInflater.inflate(R.menu.remote_popup, popup.menu)

            // Remote names are added after the items from remote_popup. The click listener passes
            // the clicked title as remoteId, which for an added item is the remote name.
            remotes.forEach {
                popup.menu.add(it.name)
            }

            popup.setOnMenuItemClickListener {
                popup.dismiss()
                RemoteActivity.launch(this, remoteId = it.title.toString())
                true
            }
            popup.show()
        } else {
            RemoteActivity.launch(this)
        }
    }
}
