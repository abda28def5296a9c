package com.welvelia.android.gen8.core.app.remote

import app.core.AnalyticsEvents
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.welvelia.android.gen8.core.NotificationRemoteActivity
import com.welvelia.android.gen8.core.R
import com.welvelia.android.gen8.core.app.notification.NotificationFragment
import dialog2.ConfirmDialog
import dialog2.MessageDialog
import app.extension.setGone
import app.extension.setInvisible
import app.extension.setJustified
import app.extension.setOnUrlClickListener
import app.extension.setVisible
import org.slf4j.LoggerFactory
import remotecontrol.RemoteControlModel
import remotecontrol.RemoteControlCommand
import app.remote.log.RemoteEventLogger
import app.display.ResourceHelper

/**
 *  Activity fournissant une télécommande s'appuyant sur l'API RemoteControl.
 */
class RemoteActivity : NotificationRemoteActivity(), AdapterView.OnItemSelectedListener, RemoteButton.RemoteButtonListener {

    companion object {

        private val LOG = LoggerFactory.getLogger(RemoteActivity::class.java)

        /**
         *  Arguments :
         *  - remoteId : Identifiant STB cible (Optionnel), transmis dans l'extra "BUNDLE_REMOTE_ID"
         */
        fun launch(activity: Activity, remoteId: String? = null) {
            // A null remoteId still puts the extra, and getStringExtra then yields null. remoteId
            // is then set by the first remote state the view model emits.
            val intent = Intent(activity, RemoteActivity::class.java)
            intent.putExtra("BUNDLE_REMOTE_ID", remoteId)
            activity.startActivity(intent)
        }
    }

    /** Remote control actuellement utilisée */
    private var currentRemote: RemoteControlModel? = null

    /** ID du remote en cours d'utilisation */
    private var remoteId: String? = null

    /** Indique si une première connection au serveur a déjà été établi */
    private var hasConnected = false

    // -- Views

    /** Dialogue affiché lors de la mise en place d'une connexion au serveur */
    private var connectingDialog: MessageDialog? = null

    /** Dialogue affiché lors de la perte ou de l'impossibilité de connexion au serveur */
    private var errorDialog: ConfirmDialog? = null

    /** Dialogue affiché si une télécommande non-compatible est sélectionnée */
    private var notCompatibleDialog: ConfirmDialog? = null

    /** Bouton 1ère action */
    private var firstButton: RemoteButton? = null

    /** Bouton 2ème action */
    private var secondButton : RemoteButton? = null

    /** Bouton 3ème action */
    private var thirdButton : RemoteButton? = null

    /** Bouton 4ème action */
    private var fourthButton : RemoteButton? = null

    /** Bouton 5ème action */
    private var fifthButton : RemoteButton? = null

    /** Layout de selection de télécommande */
    private var remoteListLayout : ConstraintLayout? = null

    /** Layout état vide */
    private var emptyStateLayout : ConstraintLayout? = null

    /** Selecteur de télécommande */
    private var remoteSpinner : Spinner? = null

    /** Liste des télécommandes */
    private var currentRemotes = emptyList<RemoteControlModel>()


    // -- FragmentActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_remote)

        // Récupération des vues
        this.firstButton = findViewById(R.id.remote_first_button)
        this.secondButton = findViewById(R.id.remote_second_button)
        this.thirdButton = findViewById(R.id.remote_third_button)
        this.fourthButton = findViewById(R.id.remote_fourth_button)
        this.fifthButton = findViewById(R.id.remote_fifth_button)
        this.remoteListLayout = findViewById(R.id.remote_list_layout)
        this.emptyStateLayout = findViewById(R.id.remote_empty_state_layout)
        this.remoteSpinner = findViewById(R.id.remote_spinner)

        // Message info
        findViewById<TextView>(R.id.remote_info_text)!!.apply {
            setJustified()

            // Only the "#not-compatible" link is handled here. Any other URL clicked in the info
            // text is ignored.
            setOnUrlClickListener { displayUrl->
                // On traite le cas particulier du lien "non compatible" pour lequel on affiche une boîte de dialogue
                if (displayUrl == "#not-compatible") {
                    val dialogTitle = getString(R.string.remote_not_compatible_event)
                    AnalyticsEvents.logInfo(dialogTitle)
                    showNotCompatibleDialog()
                }
            }
        }

        // Récupération paramètre
        this.remoteId = intent.getStringExtra("BUNDLE_REMOTE_ID")

        // The pager and its tabs are set up only when landscape is not enabled. Otherwise neither
        // view gets an adapter or a mediator.
        if (!ResourceHelper.isLandscapeEnabled(this)) {
            // Pager navigation avancée
            val pager = this.findViewById<ViewPager2>(R.id.remote_pager)
            pager?.apply {
                this.adapter = TabPagerAdapter(this@RemoteActivity)
            }

            // On attache les onglets
            this.findViewById<TabLayout>(R.id.remote_tabs)?.apply {
                // The mediator reads the pager's adapter, so that adapter must already be set. The
                // empty lambda leaves the tabs without text or icon.
                TabLayoutMediator(this, pager!!) { _, _ -> }.attach()
            }
        }

        // Etat vide par défaut
        showEmptyState()

        // Gestion du close
        this.findViewById<ImageView>(R.id.remote_close)!!.setOnClickListener { fab->
            finish()
        }

        // Power
        findViewById<RemoteButton>(R.id.remote_power_button)!!.apply {
            // The power button is outside enable/disableRemoteButtons, so it keeps whatever
            // enabled state the layout gives it.
            this.remoteButtonListener = this@RemoteActivity
        }

        this.firstButton?.apply { this.remoteButtonListener = this@RemoteActivity }
        this.thirdButton?.apply { this.remoteButtonListener = this@RemoteActivity }
        this.secondButton?.apply { this.remoteButtonListener = this@RemoteActivity }
        this.fifthButton?.apply { this.remoteButtonListener = this@RemoteActivity }
        this.fourthButton?.apply { this.remoteButtonListener = this@RemoteActivity }

        // Synchronisation avec le viewModel
        remoteViewModel.remoteModelLiveData.observe(this, remoteStateObserver)

        // Par défaut, les boutons de la télécommande sont désactivés jusqu'à ce qu'une télécommande compatible soit sélectionnée
        disableRemoteButtons()
    }


    override fun onDestroy() {
        super.onDestroy()

        // The state observer lives from onCreate to onDestroy. The list observer is tied to
        // onResume/onPause instead.
        remoteViewModel.remoteModelLiveData.removeObserver(remoteStateObserver)

        // A dialog still showing when the activity is destroyed would leak its window, so all
        // three are closed here.
        dismissConnectingDialog()

        clearErrorDialog()

        dismissNotCompatibleDialog()
    }

    private fun clearErrorDialog() {
        // On ferme la dialog
        dismissErrorDialog()
    }

    private fun dismissErrorDialog() {
        errorDialog?.let { dialog ->
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }

    private fun dismissNotCompatibleDialog() {
        notCompatibleDialog?.let { dialog ->
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }

    private fun dismissConnectingDialog() {
        // On supprime la dialog pour connexion
        connectingDialog?.let { dialog ->
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position indexes currentRemotes, which remotesObserver replaces along with the adapter. Any
        // index with no entry, such as -1 or a stale one, is ignored.
        if (position < 0 || position >= currentRemotes.size) {
            return
        }

        val remote = currentRemotes[position]

        // The same remote is picked again after each list refresh through setSelection. Comparing
        // with currentRemote avoids re-sending an update for it.
        if (remote != currentRemote) {
            // Mise à jour de la télécommande
            remoteViewModel.updateRemoteModel(remote)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // Aucune action
    }

    // Life cycle

    override fun onPause() {
        super.onPause()

        // The list is only followed while the screen is resumed, so lists emitted while paused are
        // not applied here.
        remoteViewModel.remoteStateLiveData.removeObserver(remotesObserver)
    }


    override fun onResume() {
        super.onResume()

        // Remise en route de la télécommande courante
        currentRemote?.let {
            // On return to the foreground, the last known remote is pushed again so the view model
            // restarts it.
            remoteViewModel.updateRemoteModel(it)
        }

        // Récupération de la liste des télécommandes dès le départ
        remoteViewModel.remoteStateLiveData.observe(this, remotesObserver)
    }


    // -- Inner Classes

    private inner class TabPagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {

        /**
         * Page 0 is the directional pad and page 1 the numeric pad.
         */
        override fun getItemCount(): Int {
            return 2
        }

        override fun createFragment(pos: Int): Fragment {
            // On alterne entre pad et clavier
            return if (pos == 1) {
                RemoteNumericPadFragment()
            } else {
                RemoteDirectionalPadFragment()
            }
        }
    }

    override fun onRemoteCommand(remoteCommand: RemoteControlCommand.Key) {
        // Action sur le remote
        remoteViewModel.sendRemoteCommand(remoteCommand)

    }

    override fun getNotificationFragment(): NotificationFragment {
        // The cast throws if the layout has no fragment with this id, or if that fragment is of
        // another type.
        return supportFragmentManager.findFragmentById(R.id.remote_notification_fragment) as NotificationFragment
    }

    private fun enableRemoteButtons() {
        this.firstButton?.isEnabled = true
        this.thirdButton?.isEnabled = true
        this.secondButton?.isEnabled = true
        this.fifthButton?.isEnabled = true
        this.fourthButton?.isEnabled = true
    }

    private fun disableRemoteButtons() {
        this.firstButton?.isEnabled = false
        this.thirdButton?.isEnabled = false
        this.secondButton?.isEnabled = false
        this.fifthButton?.isEnabled = false
        this.fourthButton?.isEnabled = false
    }

    private fun showRemoteSpinner() {
        this.remoteListLayout?.setGone()
        this.emptyStateLayout?.setVisible()

        this.remoteSpinner?.setVisible()
    }

    private fun showErrorDialog() {
        // The previous error dialog is closed before its reference is replaced. Otherwise a shown
        // dialog would be left with no way to dismiss it.
        clearErrorDialog()

        // On affiche une boîte de dialogue d'erreur
        val title = getString(R.string.remote_error_title)
        val message = getString(R.string.remote_error_message)
        // createMessageOnly may return null. In that case no error dialog is shown. The dialog
        // cannot be closed by tapping outside it.
        errorDialog = ConfirmDialog.createMessageOnly(this, title, message)?.apply {
            setCanceledOnTouchOutside(false)
        }
        errorDialog?.show()
    }

    private fun showEmptyState() {
        this.remoteListLayout?.setVisible()
        this.emptyStateLayout?.setGone()
        this.remoteSpinner?.setInvisible()
    }

    private fun showNotCompatibleDialog() {
        dismissNotCompatibleDialog()

        val title = getString(R.string.remote_not_compatible_title)
        val message = getString(R.string.remote_not_compatible_message)

        // The previous instance was dismissed just above, so only one not-compatible dialog is on
        // screen.
        notCompatibleDialog = ConfirmDialog.createMessageOnly(this, title, message)
        notCompatibleDialog?.show()
    }


    private fun showConnectingDialog() {
        // On affiche une dialog pour la connexion
        if (connectingDialog == null) {
            // The dialog is built once and reused for every later connecting state. Cancelling it
            // closes the whole screen.
            connectingDialog = MessageDialog.create( this, getString(R.string.remote_connecting_message) )?.apply {
                // Action de cancel : fermeture de l'écran
                this.setOnCancelListener { _ ->
                    finish()
                }
            }
        }
        connectingDialog?.let { dialog ->
            if (!dialog.isShowing) {
                dialog.show()
            }
        }
    }

    /**
     * The previous list (currentRemotes) is compared with the new one before being replaced below. For
     * example, [A, B] followed by [B] logs A as lost.
     */
    private val remotesObserver = Observer<List<RemoteControlModel>> { remotes ->
        val pairRemotes = mutableListOf<RemoteControlModel>()
        pairRemotes.addAll(remotes)

        // On notifie les éventuels retraits
        currentRemotes.forEach { remote->
            if (!pairRemotes.contains(remote)) {
                RemoteEventLogger.logLost(remote.name)
            }
        }

        if (remotes.isEmpty()) {
            showEmptyState()
        } else {
            showRemoteSpinner()
        }
        // This must come after the loss check, which still needs the previous list.
        this.currentRemotes = remotes

        // On initialise le sélecteur avec les télécommandes disponibles
        this.remoteSpinner?.onItemSelectedListener = this

        // The spinner shows remoteId values, in the same order as currentRemotes, so a spinner position
        // is also an index into currentRemotes.
        val allNames: List<String> = remotes.map { it.name }
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, allNames)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        // Mise à jour
        var currentRemoteIndex = 0

        // On re-sélectionne la télécommande active lorsqu'elle est seule à correspondre
        remotes.singleOrNull { it.name == remoteId }?.let { selectedRemote ->
            currentRemoteIndex = remotes.indexOf(selectedRemote)
        }
        this.remoteSpinner?.adapter = adapter
        this.remoteSpinner?.setSelection(currentRemoteIndex)
    }


    private val remoteStateObserver = Observer<RemoteControlModel> { remote->
        this.currentRemote = remote

        // The view is tracked only on the first state or when the remote id changes. Storing
        // remoteId lets list refreshes reselect this remote.
        if (!this.hasConnected || remoteId != remote.name) {
            this.remoteId = remote.name
            this.hasConnected = true

            // On log un event
            val analyticTitle = getString(R.string.remote_screen_title)
            AnalyticsEvents.trackView(analyticTitle, remote.name)
        }

        // On regarde l'état
        when(remote.state) {
            // CONNECTED closes both dialogs, and ERROR swaps the connecting dialog for the error
            // one. CONNECTING and any other state show the connecting dialog and drop the error
            // one.
            RemoteControlModel.State.CONNECTED -> {
                dismissConnectingDialog()
                clearErrorDialog()
            }
            RemoteControlModel.State.ERROR -> {
                dismissConnectingDialog()
                showErrorDialog()
            }
            RemoteControlModel.State.CONNECTING -> {
                showConnectingDialog()
                clearErrorDialog()
            }
            else -> {
                showConnectingDialog()
                // On sort de l'éventuel état d'erreur
                dismissErrorDialog()
            }
        }

        // On verrouille les boutons de la télécommande uniquement si la télécommande n'a pas été marquée comme "compatible" à cette interface
        if (remote.isControllable) {
            enableRemoteButtons()
        } else {
            disableRemoteButtons()
        }
    }
}
