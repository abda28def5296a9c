/*
 * Holds four executors for disk I/O, network I/O, serial work and the main thread, and returns the
 * disk and network ones through the AppExecutors getters. It also acts as an ErrorListener,
 * passing each reported Throwable to a listener that can be set after construction. The shared
 * INSTANCE runs every command inline on the calling thread.
 */
package app.executor

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import org.slf4j.LoggerFactory

class AppExecutors2(diskIO: Executor = ExecutorDefaults.defaultDiskIO(),
                    networkIO: Executor = ExecutorDefaults.defaultNetworkIO(),
                    serialThread: Executor = ExecutorDefaults.defaultSerialThread(),
                    mainThread: Executor = MainThreadExecutor()) :
    AppExecutors, ErrorListener {

    private val diskIO: Executor
    private val networkIO: Executor
    private val serialThread: Executor
    private val mainThread: Executor

    private var errorListener: ErrorListener? = null

    init {
        this.diskIO = diskIO
        this.networkIO = networkIO
        this.serialThread = serialThread
        this.mainThread = mainThread

        // Only the disk and network executors are handed this instance through register. The
        // serial and main-thread executors are stored but never registered.
        if (diskIO is ExecutorDefaults.Registrable) {
            diskIO.register(this)
        }
        if (networkIO is ExecutorDefaults.Registrable) {
            networkIO.register(this)
        }
    }

    override fun getNetworkIO(): Executor {
        return networkIO
    }

    override fun notifyError(t: Throwable) {
        // Does nothing while no listener is set, so errors reported before setErrorListener is
        // called are dropped.
        errorListener?.notifyError(t)
    }

    override fun getDiskIO(): Executor {
        return diskIO
    }

    fun setErrorListener(listener: ErrorListener?) {
        errorListener = listener
    }

    private class MainThreadExecutor : Executor {
        /**
         * The Handler is bound to the main Looper, so posted commands run on the UI thread in the
         * order they were posted.
         */
        private val handler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            handler.post(command)
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(AppExecutors2::class.java)
        /**
         * Runs each command synchronously on the caller's thread. This lambda is not Registrable,
         * so building INSTANCE registers nothing.
         */
        private val DIRECT_EXECUTOR = Executor { command ->
            runDirectly(command)
        }
        @JvmField
        val INSTANCE = AppExecutors2(DIRECT_EXECUTOR, DIRECT_EXECUTOR, DIRECT_EXECUTOR, DIRECT_EXECUTOR)

        private fun runDirectly(command: Runnable) {
            try {
                command.run()
            } catch (t: Throwable) {
                LOG.error("Command failed on direct executor", t)
            }
        }
    }
}
