package app.lock;

import kotlin.jvm.functions.Function1;

/**
 * A DefaultLock that runs onLock once the lock is taken and gives the lock to onUnlock just before
 * releasing it.
 */
public class CancellableLock extends DefaultLock {
    private final Runnable onLock;
    private final Function1 onUnlock;

    public CancellableLock(Runnable onLock, Function1 onUnlock) {
        super(null, 1, null);
        this.onLock = onLock;
        this.onUnlock = onUnlock;
    }

    @Override
    public void lock() {
        super.lock();
        onLock.run();
    }

    @Override
    public void unlock() {
        onUnlock.invoke(this);
        super.unlock();
    }
}
