/*
 * Runs a command exchange over a connected socket channel. This thread reads NUL-separated
 * messages and hands each to the listener, while a writer thread takes commands from a queue and
 * writes them one at a time, newline-terminated. After each write the writer waits until the
 * reader sees that text echoed back, or until a 3000 ms timeout on a handler thread clears the
 * queue and reports an error. The command "4 1" is written without a timeout, after which the
 * writer stops and closes the channel.
 */
package socket.command

import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.SocketChannel
import org.slf4j.LoggerFactory
import socket.command.SocketListener.ErrorType

class SocketCommandThread(serverSocket: SocketChannel, socketListener: SocketListener) :
    Thread() {
    private val channel: SocketChannel = serverSocket
    private val listener: SocketListener = socketListener
    /**
     * Set by the writer after the exit command or when interrupted; both loops stop once they see
     * it.
     */
    private var stopRequested: Boolean = false
    private lateinit var handlerThread: HandlerThread
    private lateinit var handler: Handler
    private val queue: CommandQueue = CommandQueue()
    private val writeLock = Object()
    private val echoLock = Object()

    /**
     * Command awaiting its echo, empty when none; set by the writer and cleared by a matching echo
     * or the timeout.
     */
    private var pendingCommand: String = ""

    // Runs when the echo of the last written command did not arrive in time
    private val echoTimeoutTask = Runnable {
        SocketCommandThread.onEchoTimeout(
            this
        )
    }

    val isEchoPending: Boolean
        @Synchronized get() = TextUtils.isEmpty(pendingCommand)

    override fun run() {
        val handlerThreadName = SocketCommandThread::class.java.simpleName + " HandlerThread"
        // The handler must exist before the writer starts, since the writer posts echo timeouts to
        // it.
        handlerThread = HandlerThread(handlerThreadName)
        handlerThread.start()
        val looper = handlerThread.looper
        handler = Handler(looper)
        val writerThreadName = SocketCommandThread::class.java.simpleName + "_WRITER_" + System.currentTimeMillis()
        val thread: Thread = object: Thread(writerThreadName) {
            override fun run() {
                writeLoop()
            }
        }
        thread.start()
        if (!stopRequested) {
            readLoop()
        }
        try {
            thread.join(4000)
        } catch (ignored:InterruptedException) {

        }
        thread.interrupt()
        stopHandlerThread()
    }

    private fun readLoop() {
        val buffer = ByteBuffer.allocate(1024)
        val received = ByteArrayOutputStream()
        try {
            var bytesRead = 0
            while (!stopRequested) {
                bytesRead = channel.read(buffer)
                if (bytesRead == -1 || stopRequested) break
                // Bytes are collected across reads and decoded only up to the last NUL, so a
                // message split across two reads reaches handleResponse whole.
                received.write(buffer.array(), 0, bytesRead)
                buffer.clear()
                val bytes = received.toByteArray()
                // For example, bytes "ab\0c" give end 2: "ab\0" is decoded now and "c" stays
                // buffered for the next read.
                val end = bytes.lastIndexOf(0.toByte())
                if (end < 0) continue
                received.reset()
                received.write(bytes, end + 1, bytes.size - end - 1)
                val chars = String(bytes, 0, end + 1, Charsets.UTF_8)
                // Incoming messages are separated by NUL characters
                val messages = chars.split("\u0000").toTypedArray()
                for(message in messages)  {
                    if(!message.matches("^\\s+$".toRegex()))
                        handleResponse(message)
                }
            }
            // Only an end of stream without a stop request is reported.
            if (stopRequested || bytesRead != -1) return
            listener.onError(
                60000,
                ErrorType.COMMAND_READ_ERROR_MINUS_1,
                "readLoop: End of loop because end of stream was reached (read method returned -1)"
            )
        } catch (ex: IOException) {
            // As with the end of stream, a failure caused by a requested stop is not reported.
            if (!stopRequested) listener.onError(60000, ErrorType.COMMAND_READ_IO_ERROR, ex.message)
        }
    }

    /**
     * The echo is matched ignoring case; a match cancels the timeout and releases the writer, and
     * every message, echo or not, reaches the listener.
     */
    private fun handleResponse(message: String){
        if(message.equals(pendingCommand, ignoreCase = true)) {
            handler.removeCallbacks(echoTimeoutTask)
            clearPending()
        }
        listener.onMessage(message, 60000)
    }

    private fun clearPending(){
        synchronized(pendingCommand){
            pendingCommand = ""
        }
        // notifyAll wakes the writer if it is waiting on echoLock for this echo.
        synchronized(echoLock){
            echoLock.notifyAll()
        }
    }

    private fun stopHandlerThread() {
        val looper = handlerThread.looper
        looper?.quit()
        handlerThread.join(4000)
        handlerThread.interrupt()
    }

    fun requestExit() {
        // Queued commands are dropped and the exit command is added without the size limit, so it
        // is accepted.
        queue.clear()
        queueCommands(arrayOf("4 1"), false)
    }

    fun queueCommands(commands: Array<String>, skipIfFull: Boolean): Boolean {
        if (queue.enqueue(commands, skipIfFull)) {
            // The notify is taken under writeLock, as the writer checks for work and waits under
            // the same lock, so no wake-up is lost between them.
            synchronized(writeLock) {
                writeLock.notify()
            }
            return true
        }
        return false
    }

    /**
     * Per command: wait for work, wait for the previous echo, arm a 3000 ms echo timeout, then
     * write it.
     */
    fun writeLoop() {
        try {
            while (true) {
                synchronized(writeLock) {
                    if (queue.isEmpty){
                        try {
                            writeLock.wait()
                        } catch (ex: InterruptedException) {
                            listener.onError(
                                60000,
                                ErrorType.COMMAND_WRITE_NEW_COMMAND_INTERRUPTED,
                                ex.message
                            )
                            stopRequested = true
                        }
                    }
                }
                if (stopRequested) break
                // Blocks while a command still awaits its echo; the notifyAll in clearPending ends
                // the wait.
                synchronized(echoLock){
                    if(!isEchoPending){
                        try{
                            echoLock.wait()
                        } catch(e:InterruptedException){
                            listener.onError(
                                60000,
                                ErrorType.COMMAND_WRITE_ECHO_LOCK_INTERRUPTED,
                                e.message
                            )
                            stopRequested = true
                        }
                    }
                }
                if (stopRequested) break
                try{
                    sleep(20)
                } catch(ignored:InterruptedException){
                }
                // Locking queue uses the same monitor as its synchronized methods, so the
                // emptiness check and removal happen together; a queue emptied meanwhile, as by an
                // echo timeout, restarts the loop.
                val command = synchronized(queue) { if (queue.isEmpty) null else queue.removeAt(0) } ?: continue
                pendingCommand = command
                // The timeout is armed before writing, so an early echo still finds it to cancel;
                // the exit command gets none.
                if ("4 1" != command) handler.postDelayed(echoTimeoutTask, 3000)
                val buffer = ByteBuffer.allocate(128)
                buffer.clear()
                buffer.put("$command\n".toByteArray(Charsets.UTF_8))
                buffer.flip()
                while (buffer.hasRemaining()) {
                    channel.write(buffer)
                }
                if ("4 1" == command) {
                    stopRequested = true
                    break
                }
            }
        } catch (ex: IOException) {
            listener.onError(60000, ErrorType.COMMAND_WRITE_IO_ERROR, ex.message)
            return
        }
        try {
            // Closing the channel also ends a read blocked in readLoop with an IOException, which
            // goes unreported because stopRequested is set.
            channel.close()
        } catch (ignored: IOException) {
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(SocketCommandThread::class.java)

        /**
         * Runs on the handler thread: reports which command lacked an echo, drops every queued
         * command and clears the pending one so the writer resumes.
         */
        private fun onEchoTimeout(thread: SocketCommandThread) {
            val errorMessage =
                String.format("Echo not received for command '%s'", thread.pendingCommand)
            thread.queue.clear()
            thread.clearPending()
            thread.listener.onError(
                60000,
                ErrorType.ECHO_TIMEOUT_ERROR,
                errorMessage
            )
        }
    }

}
