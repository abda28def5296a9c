/*
 * Builds a value once, from the first get call's input, using double-checked locking; later inputs
 * are ignored.
 */
package playback.monitor

abstract class LazyValue(creator: (Any?) -> Any?) {

    private var creator: ((Any?) -> Any?)? = creator

    @Volatile
    private var value: Any? = null

    fun get(input: Any?): Any? {
        val t1 = value
        if (t1 != null) return t1
        return synchronized(this) {
            val t2 = value
            if (t2 != null) {
                t2
            } else {
                val creator = creator!!
                val newValue = creator(input)
                value = newValue
                // Dropping the creator releases whatever it captured once the value exists.
                this.creator = null
                newValue
            }
        }
    }
}
