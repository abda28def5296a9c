package app.cast

import android.app.Application
import com.google.android.gms.cast.framework.CastContext
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors

/**
 * The Cast framework as the app gets it: the shared CastContext, built as BaseActivity asks for it,
 * from the options provider the manifest names, with the receiver application id of the app's
 * settings (which the tests' application writes from the Cast stand-in).
 */
object CastTestEnv {
    val context: Application get() = RuntimeEnvironment.getApplication()

    fun castContext(): CastContext {
        val task = CastContext.getSharedInstance(context, Executors.newSingleThreadExecutor())
        val end = System.currentTimeMillis() + 10_000
        while (!task.isComplete) {
            check(System.currentTimeMillis() < end) { "the CastContext was not built" }
            Thread.sleep(10)
        }
        return task.result
    }
}
