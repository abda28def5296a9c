package app.coroutines;

import bm.n0_2;
import bm.x_2;
import bm.y_2;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import vp.i_2;

public abstract class CoroutineResumer {
    /**
     * Resumes [block] through its interceptor with a unit result.
     * Any exception thrown while doing so is passed to [completion] and rethrown.
     */
    public static final void startCoroutineCatching(Continuation block, Continuation completion) {
        try {
            Continuation intercepted = hm.b_2.c(block);
            // The companion local is never read. Only the call on the next line has an effect.
            x_2.a_2 companion = x_2.b;
            i_2.b(intercepted, x_2.b(n0_2.a));
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    /**
     * Creates a coroutine from [block] with the given receiver and starts it through its interceptor.
     * Any exception thrown while doing so is passed to [completion] and rethrown.
     */
    public static final void startCoroutine(Function2 block, Object arg, Continuation completion) {
        try {
            Continuation intercepted = hm.b_2.c(
                hm.b_2.a(block, arg, completion)
            );
            x_2.a_2 companion = x_2.b;
            i_2.b(intercepted, x_2.b(n0_2.a));
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    /**
     * Resumes completion with the failure before rethrowing, so completion sees the error even
     * when the caller catches it.
     */
    private static final void resumeWithException(Continuation completion, Throwable e) {
        x_2.a_2 companion = x_2.b;
        completion.resumeWith(x_2.b(y_2.a(e)));
        // sneakyThrow always throws. The throw here only tells the compiler that this method never
        // returns normally.
        throw sneakyThrow(e);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so this cast does nothing at runtime and checked exceptions escape
        // unwrapped.
        throw (T) thrown;
    }
}
