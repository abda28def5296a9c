package app.lock;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A reentrant lock. The constructor follows the form its callers use: with bit 1 of mask set, or
 * no lock given, a new ReentrantLock is made; marker is unused.
 */
public class DefaultLock implements Lock {
    private final ReentrantLock delegate;

    public DefaultLock(ReentrantLock lock, int mask, Object marker) {
        this.delegate = ((mask & 1) != 0 || lock == null) ? new ReentrantLock() : lock;
    }

    @Override
    public void lock() {
        delegate.lock();
    }

    @Override
    public void unlock() {
        delegate.unlock();
    }
}
