/*
 * Binds to a remote control service and republishes its events through LiveData. connect() binds
 * with an explicit intent that carries the configured action; once the binder arrives, the
 * listener is registered, discovery starts and any model queued by sendModel is delivered.
 * Discovered models build up in a list that is posted to observers, and disconnect() unbinds,
 * drops the service and clears that list. While no service is attached, commands are discarded and
 * only the latest model is kept for later.
 */
package app.remotecontrol

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.remotecontrol2.RemoteControl
import app.remotecontrol2.RemoteControlManager.RemoteControlManagerListener
import app.remotecontrol2.RemoteControlService2
import app.remotecontrol2.RemoteControlService2.RemoteControlBinder
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import remotecontrol.RemoteControlModel
import remotecontrol.RemoteControlCommand

class RemoteControlConnection(
    private val context: Context,
    private val actionBindRemoteControlService: String
) : RemoteControl {

    private var serviceConnection: ServiceConnection? = null
    private var service: RemoteControlService2? = null

    /**
     * Observers receive this same mutable list, not a copy, so later adds or clears also change
     * what they already hold.
     */
    private var remoteControls = mutableListOf<RemoteControlModel>()
    private var remoteControlsData = MutableLiveData<List<RemoteControlModel>>()
    private var remoteModelsLiveData = MutableLiveData<RemoteControlModel>()

    private val connectedLiveData = MutableLiveData<Boolean>()

    /**
     * Keeps only the latest model sent before binding; a second call before connection overwrites
     * the first.
     */
    private var pendingModel: RemoteControlModel? = null

    /**
     * Listens to remote control manager events and re-dispatches them
     * to the observers of our LiveData.
     */
    val listener = object : RemoteControlManagerListener {
        // postValue may be called from any thread; if several values are posted before the main
        // thread runs, only the last is delivered.
        override fun onModelConnecting(remoteControlModel: RemoteControlModel) {
            remoteModelsLiveData.postValue(remoteControlModel)
        }

        override fun onModelDiscovered(stbRemoteControl: RemoteControlModel) {
            // indexOf compares with equals, so a model found again is neither added twice nor
            // republished.
            if (remoteControls.indexOf(stbRemoteControl) == -1) {
                remoteControls.add(stbRemoteControl)
                publishRemoteControls()
            }
        }
    }

    /**
     * Connect to RemoteControlService2
     * @see RemoteControlService2
     */
    override fun connect(serviceClass: Class<*>) {
        // While a connection object exists, repeated connect calls do nothing, so no second bind
        // is made.
        if (serviceConnection==null) {
            serviceConnection = object : ServiceConnection {
                override fun onServiceConnected(className: ComponentName?, binder: IBinder?) {
                    // Other binder types are ignored, leaving service null and the connected state
                    // unposted.
                    if (binder is RemoteControlBinder) {
                        service = binder.setListener(listener)
                        connectedLiveData.postValue(true)

                        service?.startDiscovery()

                        // Delivers the queued model now that service is set; clearing it afterward
                        // stops it being sent again on a later reconnect.
                        pendingModel?.let {
                            sendModel(it)
                            pendingModel = null
                        }
                    }
                }

                // The binding itself stays, so the system may call onServiceConnected again when
                // the service returns.
                override fun onServiceDisconnected(className: ComponentName?) {
                    service = null
                    connectedLiveData.postValue(false)
                }
            }

            Intent(
                context,
                serviceClass
            ).apply {
                // We also set an Action on the explicit intent
                action = actionBindRemoteControlService

            }.also {
                // BIND_AUTO_CREATE starts the service if it is not already running.
                context.bindService(it, serviceConnection!!, Context.BIND_AUTO_CREATE)
            }
        }
    }

    /**
     * Sends only a RELEASE event for the key; with no service bound, the command is discarded.
     */
    override fun sendCommand(command: RemoteControlCommand.Key) {
        service?.sendCommand(
            RemoteControlCommand(
                command, RemoteControlCommand.CommandType.RELEASE
            )
        )
    }

    override fun getRemoteControlsData(): LiveData<List<RemoteControlModel>> = remoteControlsData

    private fun publishRemoteControls() {
        remoteControlsData.postValue(remoteControls)
    }

    override fun disconnect() {
        serviceConnection?.let {
            // unbindService throws IllegalArgumentException when the connection is not bound;
            // catching it lets the cleanup below still run.
            try {
                context.unbindService(it)
            }catch (e: IllegalArgumentException) {
                // NOOP
            }
            service = null
            remoteControls.clear()
            publishRemoteControls()
        }
        // Resetting the connection lets a later connect() bind again.
        serviceConnection = null
    }

    /**
     * Since we aren't sure if we are already connected to the service, we need to store the Model.
     * Upon connect we store this item directly into our system.
     */
    override fun sendModel(remoteControlModel: RemoteControlModel) {
        // With a bound service the model is applied at once; otherwise it waits in pendingModel
        // until onServiceConnected.
        service?.let {
            it.setRemoteControlModel(remoteControlModel)
        }?: kotlin.run {
            pendingModel = remoteControlModel
        }
    }

    override fun getRemoteModelsLiveData(): LiveData<RemoteControlModel> = remoteModelsLiveData

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(RemoteControlConnection::class.java)
    }

}
