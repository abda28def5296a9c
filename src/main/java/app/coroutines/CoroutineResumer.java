package app.coroutines;

import kotlin.Unit;
import kotlin.ResultKt;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineResumer {
    /**
     * Resumes [block] through its interceptor with a unit result.
     * Any exception thrown while doing so is passed to [completion] and rethrown.
     */
    public static final void startCoroutineCatching(Continuation block, Continuation completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(block);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE);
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
            Continuation intercepted = IntrinsicsKt.intercepted(
                IntrinsicsKt.createCoroutineUnintercepted(block, arg, completion)
            );
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    /**
     * Resumes completion with the failure before rethrowing, so completion sees the error even
     * when the caller catches it.
     */
    private static final void resumeWithException(Continuation completion, Throwable e) {
        completion.resumeWith(ResultKt.createFailure(e));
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
