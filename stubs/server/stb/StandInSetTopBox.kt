package stb

import org.json.JSONObject
import java.io.Closeable
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.BindException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A stand-in for a set-top box on the home network (the boxes can't be had here), on loopback.
 * It speaks the two remote protocols of the app:
 * - the EVO box's socket protocol ([startSocket]): on each connection it sends its status frame
 *   ("0,name,status,deviceId,target", status "0" while in standby; a box busy at first sends it from
 *   a later connection on); each command line ("code value")
 *   is echoed back; a key press (value other than 0) is recorded; the power key (5) switches standby
 *   and sends "STP0" (standby) or "STP1" (on) on every connection; "4 1" ends the connection.
 * - the JSON protocol of the STB7 and LaBox boxes over two websockets ([startWebSockets]): on the
 *   command channel it answers GetVersions, GetSessionsStatus (CurrentApplication "En Veille" while in
 *   standby) and ButtonEvent (recording the key; the power key switches standby and sends a
 *   "StatusUpdate" notification on the notification channel); a request without the "LAN" token is
 *   refused (KO).
 * Messages are separated by NUL characters on the sockets, as the app reads them. Compiled with the
 * tests, which start it.
 */
class StandInSetTopBox(
    val name: String = "STB-SALON",
    val deviceId: String = "box-0001",
    @Volatile var standby: Boolean = false,
    /** What the box shows ("Television": the channel keys work). */
    @Volatile var target: String = "Television",
    /**
     * The socket connection from which the box, busy until then, sends its status (on that
     * connection and on those already open); 1: at once.
     */
    private val answerFromConnection: Int = 1,
) : Closeable {

    /** Every key pressed, in order: the socket protocol's codes, or the JSON protocol's. */
    val keys: MutableList<Int> = CopyOnWriteArrayList()

    /** Every command or request received, as received (echoes and keep-alives included). */
    val received: MutableList<String> = CopyOnWriteArrayList()

    private val servers = CopyOnWriteArrayList<ServerSocket>()
    private val socketClients = CopyOnWriteArrayList<Socket>()
    private var socketConnections = 0
    private val notificationChannels = CopyOnWriteArrayList<WebSocketPeer>()

    /** Listens for the EVO socket protocol on [port] of loopback. */
    fun startSocket(port: Int): StandInSetTopBox {
        listen(port) { socket -> serveSocket(socket) }
        return this
    }

    /**
     * Listens for the JSON protocol on loopback: its command and notification channels on their
     * ports; [powerCode] is the key code of power in the protocol of the box's type.
     */
    fun startWebSockets(commandPort: Int, notificationPort: Int, powerCode: Int): StandInSetTopBox {
        listen(commandPort) { socket ->
            val peer = WebSocketPeer.accept(socket)
            peer.readTexts { text -> answer(peer, text, powerCode) }
        }
        listen(notificationPort) { socket ->
            val peer = WebSocketPeer.accept(socket)
            notificationChannels += peer
            peer.readTexts { }
            notificationChannels -= peer
        }
        return this
    }

    /** Switches standby as the box's own remote would, and tells the connected apps. */
    fun pressPowerOnTheBox() = switchPower()

    override fun close() {
        servers.forEach { runCatching { it.close() } }
        socketClients.forEach { runCatching { it.close() } }
        notificationChannels.forEach { it.close() }
    }

    private fun listen(port: Int, serve: (Socket) -> Unit) {
        // The EVO port (60000) lies in Linux's ephemeral range (32768-60999): a loopback connection
        // of an earlier test (its socket lingers a minute after it closes) may hold it; the box
        // waits for it, 90 s at most.
        val end = System.nanoTime() + 90_000_000_000L
        var server = ServerSocket()
        while (true) {
            server.reuseAddress = true
            try {
                server.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port))
                break
            } catch (e: BindException) {
                server.close()
                if (System.nanoTime() > end) throw e
                Thread.sleep(500)
                server = ServerSocket()
            }
        }
        servers += server
        daemon("stand-in-box-$port") {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: IOException) { break }
                daemon("stand-in-box-client") {
                    try { serve(socket) } catch (_: IOException) { } finally { runCatching { socket.close() } }
                }
            }
        }
    }

    // -- The socket protocol

    private fun serveSocket(socket: Socket) {
        try {
            val out = socket.getOutputStream()
            synchronized(socketClients) {
                socketClients += socket
                socketConnections++
                if (socketConnections == answerFromConnection) {
                    socketClients.forEach { runCatching { send(it.getOutputStream(), status()) } }
                } else if (socketConnections > answerFromConnection) {
                    send(out, status())
                }
            }
            val input = socket.getInputStream()
            val line = StringBuilder()
            while (true) {
                val b = input.read()
                if (b < 0) break
                if (b.toChar() != '\n') {
                    line.append(b.toChar())
                    continue
                }
                val command = line.toString()
                line.setLength(0)
                received += command
                send(out, command)
                val parts = command.trim().split(Regex("\\s+"))
                val code = parts.getOrNull(0)?.toIntOrNull() ?: continue
                val value = parts.getOrNull(1)?.toIntOrNull() ?: continue
                if (code == 4 && value == 1) break
                if (code == 0 || value == 0) continue
                keys += code
                if (code == 5) switchPower()
            }
        } finally {
            socketClients -= socket
        }
    }

    private fun status() = "0,$name,${if (standby) "0" else "1"},$deviceId,$target"

    private fun send(out: OutputStream, message: String) {
        synchronized(out) {
            out.write((message + "\u0000").toByteArray(Charsets.UTF_8))
            out.flush()
        }
    }

    @Synchronized
    private fun switchPower() {
        standby = !standby
        val stp = if (standby) "STP0" else "STP1"
        socketClients.forEach { runCatching { send(it.getOutputStream(), stp) } }
        notificationChannels.forEach { runCatching { it.sendText(JSONObject().put("Notification", "StatusUpdate").toString()) } }
    }

    // -- The JSON protocol

    private fun answer(peer: WebSocketPeer, text: String, powerCode: Int) {
        received += text
        val params = runCatching { JSONObject(text).getJSONObject("Params") }.getOrNull() ?: return
        val action = params.optString("Action")
        val reply = JSONObject().put("Action", action).put("DeviceId", params.optString("DeviceId"))
        if (params.optString("Token") != "LAN") {
            peer.sendText(reply.put("RemoteResponseCode", "KO").toString())
            return
        }
        when (action) {
            "GetVersions" -> reply.put("Data", JSONObject().put("SoftVersion", "1.0").put("Name", name))
            "GetSessionsStatus" -> reply.put("Data", JSONObject().put("CurrentApplication", if (standby) "En Veille" else "Live TV"))
            "ButtonEvent" -> {
                val code = params.optJSONArray("Press")?.optInt(0, -1) ?: -1
                if (code < 0) {
                    peer.sendText(reply.put("RemoteResponseCode", "KO").toString())
                    return
                }
                keys += code
                if (code == powerCode) switchPower()
            }
            else -> {
                peer.sendText(reply.put("RemoteResponseCode", "KO").toString())
                return
            }
        }
        peer.sendText(reply.put("RemoteResponseCode", "OK").toString())
    }

    private fun daemon(name: String, body: () -> Unit) {
        Thread(body, name).apply { isDaemon = true }.start()
    }
}

/** The server side of one websocket (RFC 6455): the handshake, then text frames both ways. */
internal class WebSocketPeer private constructor(private val socket: Socket) {
    private val input = DataInputStream(socket.getInputStream())
    private val output = socket.getOutputStream()

    fun sendText(text: String) = sendFrame(0x1, text.toByteArray(Charsets.UTF_8))

    fun close() {
        runCatching { sendFrame(0x8, ByteArray(0)) }
        runCatching { socket.close() }
    }

    /** Reads the client's frames until it closes, giving each text to [onText]. */
    fun readTexts(onText: (String) -> Unit) {
        while (true) {
            val b0 = input.read()
            if (b0 < 0) return
            val opcode = b0 and 0x0f
            val b1 = input.readUnsignedByte()
            var length = (b1 and 0x7f).toLong()
            if (length == 126L) length = input.readUnsignedShort().toLong()
            else if (length == 127L) length = input.readLong()
            val mask = if (b1 and 0x80 != 0) ByteArray(4).also { input.readFully(it) } else null
            val payload = ByteArray(length.toInt()).also { input.readFully(it) }
            if (mask != null) for (i in payload.indices) payload[i] = (payload[i].toInt() xor mask[i % 4].toInt()).toByte()
            when (opcode) {
                0x1 -> onText(String(payload, Charsets.UTF_8))
                0x8 -> { runCatching { sendFrame(0x8, payload) }; return }
                0x9 -> sendFrame(0xA, payload)
            }
        }
    }

    private fun sendFrame(opcode: Int, payload: ByteArray) {
        synchronized(output) {
            output.write(0x80 or opcode)
            when {
                payload.size < 126 -> output.write(payload.size)
                payload.size < 65536 -> { output.write(126); output.write(payload.size shr 8); output.write(payload.size and 0xff) }
                else -> { output.write(127); for (i in 7 downTo 0) output.write((payload.size.toLong() shr (8 * i)).toInt() and 0xff) }
            }
            output.write(payload)
            output.flush()
        }
    }

    companion object {
        fun accept(socket: Socket): WebSocketPeer {
            val key = readHeaders(socket.getInputStream())["sec-websocket-key"] ?: throw IOException("not a websocket")
            val accept = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray())
            )
            socket.getOutputStream().apply {
                write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: $accept\r\n\r\n".toByteArray())
                flush()
            }
            return WebSocketPeer(socket)
        }

        private fun readHeaders(input: InputStream): Map<String, String> {
            val headers = mutableMapOf<String, String>()
            val line = StringBuilder()
            while (true) {
                val b = input.read()
                if (b < 0) throw IOException("closed")
                if (b.toChar() == '\n') {
                    val text = line.toString().trimEnd('\r')
                    line.setLength(0)
                    if (text.isEmpty()) return headers
                    val i = text.indexOf(':')
                    if (i > 0) headers[text.substring(0, i).trim().lowercase()] = text.substring(i + 1).trim()
                } else {
                    line.append(b.toChar())
                }
            }
        }
    }
}
