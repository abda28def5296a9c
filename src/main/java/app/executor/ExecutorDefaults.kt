package app.executor

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The default executors of [AppExecutors2]: one thread for disk work, a small pool for network
 * calls and one thread for work that must run in order.
 */
object ExecutorDefaults {

    private const val NETWORK_THREADS = 3

    /**
     * An executor that accepts a listener for the Throwables its commands let escape.
     */
    interface Registrable {
        fun register(listener: ErrorListener)
    }

    /**
     * Runs each command on [delegate]; a Throwable a command lets escape goes to the registered
     * listener, or is rethrown on the worker thread when none is registered.
     */
    private class ReportingExecutor(private val delegate: Executor) : Executor, Registrable {
        @Volatile
        private var listener: ErrorListener? = null

        override fun register(listener: ErrorListener) {
            this.listener = listener
        }

        override fun execute(command: Runnable) {
            delegate.execute {
                try {
                    command.run()
                } catch (t: Throwable) {
                    listener?.notifyError(t) ?: throw t
                }
            }
        }
    }

    fun defaultDiskIO(): Executor = ReportingExecutor(Executors.newSingleThreadExecutor())

    fun defaultNetworkIO(): Executor = ReportingExecutor(Executors.newFixedThreadPool(NETWORK_THREADS))

    fun defaultSerialThread(): Executor = Executors.newSingleThreadExecutor()
}
