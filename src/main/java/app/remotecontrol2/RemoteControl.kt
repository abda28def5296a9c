package app.remotecontrol2

import androidx.lifecycle.LiveData
import remotecontrol.RemoteControlCommand
import remotecontrol.RemoteControlModel

/**
 * The remote control as the app and its screens use it: binds to the remote control service,
 * lists the boxes it finds, connects the chosen one and sends it keys.
 */
interface RemoteControl {
    fun connect(serviceClass: Class<*>)
    fun disconnect()
    fun sendCommand(command: RemoteControlCommand.Key)
    fun sendModel(remoteControlModel: RemoteControlModel)
    fun getRemoteControlsData(): LiveData<List<RemoteControlModel>>
    fun getRemoteModelsLiveData(): LiveData<RemoteControlModel>
}
