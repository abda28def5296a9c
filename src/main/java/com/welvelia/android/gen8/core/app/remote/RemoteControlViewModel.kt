/*
 * Gives remote-control fragments an activity-scoped view of the remote service. Property reads and
 * calls are passed straight through to the RemoteControl it wraps. The companion factory pulls
 * that RemoteControl from the application's sessionManager when the ViewModelProvider first asks
 * for an instance.
 */
package com.welvelia.android.gen8.core.app.remote

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

import org.slf4j.LoggerFactory

import remotecontrol.RemoteControlCommand

import remotecontrol.RemoteControlModel

import app.base.BaseApplication

import app.remotecontrol2.RemoteControl

/**
 * The internal constructor keeps direct construction within the module, so fragments get instances
 * through factory.
 */
class RemoteControlViewModel internal constructor(private val remoteControlDataService: RemoteControl) : ViewModel() {

    /**
     * Each read calls the service again; no LiveData is cached here.
     */
    val remoteModelLiveData: LiveData<RemoteControlModel>
        get() = remoteControlDataService.getRemoteModelsLiveData()

    val remoteStateLiveData: LiveData<List<RemoteControlModel>>
        get() = remoteControlDataService.getRemoteControlsData()

    fun updateRemoteModel(remoteControlModel: RemoteControlModel) {
        remoteControlDataService.sendModel(remoteControlModel)
    }

    fun sendRemoteCommand(command: RemoteControlCommand.Key) {
        remoteControlDataService.sendCommand(command)
    }

    companion object {

        private val LOG = LoggerFactory.getLogger(RemoteControlViewModel::class.java)

        private val FACTORY = object : ViewModelProvider.Factory {
            // modelClass is not consulted: whatever class is requested, a RemoteControlViewModel
            // is built and cast to T unchecked.
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Throws IllegalStateException when the extras carry no application. Throws
                // ClassCastException when the application is not a BaseApplication.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]) as BaseApplication

                val appComponent = application.sessionManager
                @Suppress("UNCHECKED_CAST")
                return RemoteControlViewModel(
                        appComponent.remoteControl
                ) as T
            }
        }

        /**
         * Every caller receives the same FACTORY object, created once with the companion.
         */
        val factory: ViewModelProvider.Factory
            get() = FACTORY
    }
}
