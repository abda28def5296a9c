/*
 * Wraps a plain function as a LiveData Observer, so a fixed instance can be passed to observe and
 * later to removeObserver.
 */
package app.broadcast.rail

import androidx.lifecycle.Observer

internal class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        function(t)
    }

    override fun equals(other: Any?): Boolean {
        return if (other is FunctionObserver) {
            this.function == other.function
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
