/*
 * Singleton Lock whose lock and unlock do nothing, for places needing a Lock without locking.
 */
package app.lock;

public final class NoOpLock implements Lock {
    public static final NoOpLock INSTANCE = new NoOpLock();

    private NoOpLock() {}

    @Override
    public void lock() {
        // No operation
    }

    @Override
    public void unlock() {
        // No operation
    }
}
