package com.welvelia.android.gen8.core.app.remote

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import remotecontrol.RemoteControlModel

import remotecontrol.RemoteControlCommand

import app.remotecontrol2.StbType

/**
 * Base class for fragments displaying remote control buttons
 */
abstract class RemoteBaseFragment : Fragment(), RemoteButton.RemoteButtonListener {

    /**
     * The remote control view model, scoped to the activity
     */
    private val viewModel by viewModels<RemoteControlViewModel>(
        ownerProducer = { requireActivity() },
        factoryProducer = { RemoteControlViewModel.factory }
    )

    /**
     * The observer for remote control model state.
     */
    private lateinit var currentRemoteControlModelObserver: Observer<RemoteControlModel>

    /**
     * Disable all the remote control buttons (the remote is not yet available)
     */
    abstract fun disableButtons()

    /**
     * Enable all the remote control buttons (the remote is available)
     */
    abstract fun enableButtons()

    /**
     * Apply adjustments to buttons for the identified STB.
     */
    abstract fun applyStbType(stbType : StbType)

    /**
     * Remote control model has changed:
     * - apply the availability
     * - apply the STB type
     */
    private fun onRemoteControlModelChanged(remote: RemoteControlModel) {
        if (remote.isAvailable) {
            enableButtons()
        } else {
            disableButtons()
        }

        // Runs on every change, whether the remote is available or not.
        applyStbType(remote.stbType)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        currentRemoteControlModelObserver = Observer<RemoteControlModel> { remote -> onRemoteControlModelChanged(remote) }
        // Observing with the view lifecycle detaches the observer when the view is destroyed.
        // Values are delivered only once that lifecycle is at least STARTED, so the first model
        // arrives after onViewCreated returns.
        viewModel.remoteModelLiveData.observe(viewLifecycleOwner, currentRemoteControlModelObserver)
        // Buttons start disabled until the first model arrives. Because no value is delivered
        // during this call, the observer cannot override this call here.
        disableButtons()
    }

    override fun onRemoteCommand(remoteCommand: RemoteControlCommand.Key) {
        viewModel.sendRemoteCommand(remoteCommand)
    }

    companion object {

        /**
         * Logger
         */
        private val LOG: Logger = LoggerFactory.getLogger(RemoteBaseFragment::class.java)
    }

}
