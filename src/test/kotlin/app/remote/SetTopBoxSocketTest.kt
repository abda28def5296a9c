package app.remote

import android.app.Application
import android.os.Handler
import android.os.HandlerThread
import app.remotecontrol2.ConnectionStatus
import app.remotecontrol2.StbType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import remotecontrol.RemoteControlClient
import remotecontrol.RemoteControlCommand
import remotecontrol.RemoteControlCommandListener
import remotecontrol.RemoteControlModel
import stb.StandInSetTopBox
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The EVO box's socket protocol (RemoteControlClient) against the stand-in box on loopback: the
 * connection waits for the box's status, keys go out as press and release frames each echoed by
 * the box, and the power state the box reports comes back on the model.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SetTopBoxSocketTest {

    private val thread = HandlerThread("remote-test").apply { start() }
    private val events = CopyOnWriteArrayList<String>()
    private val listener = object : RemoteControlCommandListener {
        override fun onConnectionError(remoteControlModel: RemoteControlModel, errorMessage: String) { events += "error" }
        override fun onCommandError(remoteControlModel: RemoteControlModel, command: RemoteControlCommand.Key) { events += "failed $command" }
        override fun onModelUpdated(remoteControlModel: RemoteControlModel) { events += "power ${remoteControlModel.isPowerOn}" }
        override fun onConnectionStatusChanged(externalConnectionStatus: ConnectionStatus) { events += "status $externalConnectionStatus" }
    }
    private var box: StandInSetTopBox? = null
    private var client: RemoteControlClient? = null
    private val model = RemoteControlModel("127.0.0.1", StbType.EVO, "127.0.0.1")

    @After
    fun stop() {
        client?.disconnect()
        box?.close()
        thread.quitSafely()
    }

    private fun connect(box: StandInSetTopBox): RemoteControlClient {
        this.box = box.startSocket(EVO_PORT)
        return RemoteControlClient(model, Handler(thread.looper), listener).also {
            client = it
            it.connect()
        }
    }

    private fun press(key: RemoteControlCommand.Key) =
        client!!.sendCommand(RemoteControlCommand(key, RemoteControlCommand.CommandType.RELEASE))

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; events: $events" }
            Thread.sleep(20)
        }
    }

    @Test
    fun keysReachTheBoxAndPowerComesBack() {
        connect(StandInSetTopBox(standby = false))

        assertTrue(events.contains("status CONNECTED"))
        assertTrue(model.isPowerOn)

        press(RemoteControlCommand.Key.OK)
        press(RemoteControlCommand.Key.KEYBOARD_7)
        waitFor("the keys") { box!!.received.count { it != "0 0" } == 4 }
        assertEquals(listOf(9, 25), box!!.keys)
        // Each key is a press frame, then its release once the box has echoed the press.
        assertEquals(listOf("9  1", "9  0", "25  1", "25  0"), box!!.received.filter { it != "0 0" })

        press(RemoteControlCommand.Key.POWER)
        waitFor("the standby") { !model.isPowerOn }
        assertTrue(box!!.standby)
        assertEquals("power false", events.last())
    }

    @Test
    fun channelKeysOnlyWhileTheBoxShowsTelevision() {
        connect(StandInSetTopBox(target = "Netflix"))

        press(RemoteControlCommand.Key.CHANNEL_UP)
        press(RemoteControlCommand.Key.HOME)
        waitFor("the home key") { box!!.keys.isNotEmpty() }
        Thread.sleep(300)
        assertEquals(listOf(6), box!!.keys)
    }

    @Test
    fun muteAlternatesBetweenMutingAndUnmuting() {
        connect(StandInSetTopBox())

        press(RemoteControlCommand.Key.VOLUME_MUTE)
        press(RemoteControlCommand.Key.VOLUME_MUTE)
        waitFor("both mutes") { box!!.received.count { it.startsWith("16 ") } == 4 }
        assertEquals(listOf("16  2", "16  0", "16  1", "16  0"), box!!.received.filter { it.startsWith("16 ") })
    }

    @Test
    fun aBoxSlowToAnswerIsReachedOnTheRetry() {
        // Silent on the first command and information sockets; it answers once the command socket
        // is opened again, 6 s later.
        connect(StandInSetTopBox(standby = true, answerFromConnection = 3))

        assertTrue(events.contains("status CONNECTED"))
        // The box is in standby.
        assertFalse(model.isPowerOn)
        press(RemoteControlCommand.Key.POWER)
        waitFor("the box on") { model.isPowerOn }
    }

    companion object {
        /** The port of the EVO box's remote protocol, as RemoteControlClient connects to it. */
        const val EVO_PORT = 60000
    }
}
