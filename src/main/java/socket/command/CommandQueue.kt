/*
 * Holds pending command strings in arrival order, with every access synchronized on the queue
 * itself, so callers can lock it to combine calls.
 */
package socket.command

import java.util.ArrayList
import org.slf4j.LoggerFactory

class CommandQueue {
    private val commands: MutableList<String> = ArrayList()

    // Rejects the commands when skipIfFull is set and more than five are already queued
    @Synchronized
    fun enqueue(commands: Array<String>, skipIfFull: Boolean): Boolean {
        // A batch is taken whole: with five queued, a batch of three still goes in, leaving eight;
        // only from six on is it refused.
        if (!skipIfFull || size() <= 5) {
            for (s in commands) {
                this.commands.add(s)
            }
            return true
        }
        return false
    }

    @Synchronized
    fun clear() {
        commands.clear()
    }

    val isEmpty: Boolean
        @Synchronized get() = commands.isEmpty()

    @Synchronized
    fun removeAt(i: Int): String {
        return commands.removeAt(i)
    }

    @Synchronized
    fun size(): Int {
        return commands.size
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(CommandQueue::class.java)
    }
}
