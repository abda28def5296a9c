/*
 * Bound Android service that owns a RemoteControlManager for its lifetime and exposes connect,
 * send and discovery calls to clients. Subclasses supply the configuration through
 * createRemoteControlWrapper, which is called in onCreate, and onDestroy stops the manager.
 * Clients bind, then call setListener on the returned binder. This registers the listener and
 * hands back the service itself for direct calls.
 */
package app.remotecontrol2

import android.app.Service
import android.content.Intent
import android.os.Binder
import app.remotecontrol2.RemoteControlManager.RemoteControlManagerListener
import org.slf4j.LoggerFactory
import remotecontrol.RemoteControlCommand
import remotecontrol.RemoteControlModel

abstract class RemoteControlService2 : Service() {

    /**
     * Assigned in onCreate, so the public methods must only be used after the service has been
     * created.
     */
    private lateinit var remoteControlManager: RemoteControlManager

    override fun onBind(intent: Intent): RemoteControlBinder = RemoteControlBinder()

    fun setRemoteControlModel(remoteControlModel: RemoteControlModel) =
        remoteControlManager.connect(remoteControlModel)

    fun sendCommand(remoteControlCommand: RemoteControlCommand) =
        remoteControlManager.sendCommand(remoteControlCommand)

    fun startDiscovery() = remoteControlManager.startDiscovery()

    //<editor-fold desc="LifeCycle">
    override fun onCreate() {
        super.onCreate()
        remoteControlManager = RemoteControlManager(createRemoteControlWrapper())
    }

    override fun onDestroy() {
        super.onDestroy()
        remoteControlManager.stop()
    }
    //</editor-fold>

    abstract fun createRemoteControlWrapper(): RemoteControlWrapper

    /**
     * Remote control binder used to associate to interface with the
     * [RemoteControlService2]
     */
    inner class RemoteControlBinder : Binder() {

        /**
         * Call this before startDiscovery or setRemoteControlModel, since the manager needs the
         * listener for their callbacks.
         */
        fun setListener(remoteControlManagerListener: RemoteControlManagerListener):
            RemoteControlService2 {
            remoteControlManager.setListener(remoteControlManagerListener)
            return this@RemoteControlService2
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(RemoteControlService2::class.java)
    }

}
