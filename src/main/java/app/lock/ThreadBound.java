/*
 * Holds a value together with the thread that constructed it. getValue returns the value only on
 * that same thread and throws IllegalStateException on any other, so callers check hasValue first.
 */
package app.lock;

class ThreadBound {
    /**
     * The owner thread of this value.
     */
    private final Thread owner;

    private final Object value;

    ThreadBound(Object value) {
        this.value = value;
        this.owner = Thread.currentThread();
    }

    public Object getValue() {
        if (!hasValue()) {
            throw new IllegalStateException("No value in this thread (hasValue should be checked before)");
        }
        return value;
    }

    public boolean hasValue() {
        return owner == Thread.currentThread();
    }
}
