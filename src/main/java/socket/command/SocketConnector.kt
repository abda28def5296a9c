/*
 * Opens a blocking socket channel to a host and port with SO_TIMEOUT of 10000 ms, a one-second
 * linger on close and keep-alive, and either returns it connected or throws a plain Exception.
 */
package socket.command

import java.net.InetSocketAddress
import java.nio.channels.SocketChannel
import org.slf4j.LoggerFactory

object SocketConnector {
    private val LOG = LoggerFactory.getLogger(SocketConnector::class.java)

    @Throws(Exception::class)
    fun connect(host: String, port: Int, timeout: Int): SocketChannel {
            // The range 0..0 runs the body once, so there is a single attempt.
            for (i in 0..0) {
                var channel: SocketChannel? = null
                try {
                    channel = SocketChannel.open()
                    channel.configureBlocking(true)
                    channel.socket().soTimeout = 10000
                    channel.socket().setSoLinger(true, 1)
                    channel.socket().keepAlive = true
                    channel.socket().connect(InetSocketAddress(host, port), timeout)
                    val startMillis = System.currentTimeMillis()
                    var tempMillis: Long = 0
                    // Polls every 300 ms until finishConnect succeeds or timeout milliseconds have
                    // passed; with timeout 1000 that is at most four sleeps.
                    while (!channel.finishConnect() && tempMillis < timeout) {
                        try {
                            Thread.sleep(300)
                        } catch (ignored: InterruptedException) {
                        }
                        tempMillis = System.currentTimeMillis() - startMillis
                    }
                    if (channel.finishConnect()) {
                        val connected = channel
                        // Nulling the variable keeps the finally block from closing the channel
                        // being returned.
                        channel = null
                        return connected
                    }
                } catch (e: Exception) {
                    // Failed attempt, ends in the exception below
                } catch (e: AssertionError) {
                    // Failed attempt, ends in the exception below
                } finally {
                    try {
                        channel?.close()
                    } catch (ignored: Exception) {
                    }
                }
            }
        // Reached when the connection did not finish or an Exception or AssertionError was caught;
        // the cause is not kept.
        throw Exception("")
    }
}
