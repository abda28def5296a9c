/*
 * Lock contract with lock and unlock, plus a nested LockFactory exposed as DEFAULT. Its create
 * returns a DefaultLock built from null arguments when either callback is null. Otherwise it
 * returns a CancellableLock holding both.
 */
package app.lock;

import kotlin.jvm.functions.Function1;

public interface Lock {
    void lock();
    void unlock();

    final class LockFactory {
        static final LockFactory INSTANCE = new LockFactory();

        private LockFactory() {}

        public final DefaultLock create(Runnable onLock, Function1 onUnlock) {
            if (onLock == null || onUnlock == null) {
                return new DefaultLock(null, 1, null);
            } else {
                return new CancellableLock(onLock, onUnlock);
            }
        }
    }

    LockFactory DEFAULT = LockFactory.INSTANCE;
}
