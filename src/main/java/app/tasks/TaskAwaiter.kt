/*
 * Suspends until a Play services Task finishes. It then returns its result, rethrows its
 * exception, or surfaces cancellation.
 */
package app.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

public suspend fun <T> await(task: Task<T>): T {
    return awaitInternal(task, cancellationTokenSource = null)
}

private suspend fun <T> awaitInternal(task: Task<T>, cancellationTokenSource: CancellationTokenSource?): T {
    // An already complete task is answered at once without registering a listener.
    if (task.isComplete) {
        // The exception is checked before cancellation, so a failed task always throws its own
        // exception.
        task.exception?.let {
            throw it
        }
        return  if (!task.isCanceled) {
            task.result
        } else {
            throw CancellationException("Task $task was cancelled normally.")
        }
    } else {
        return suspendCancellableCoroutine { cancellableContinuation ->
            task.addOnCompleteListener(ImmediateExecutor, OnCompleteListener {
                val exception = it.exception
                if (exception == null) {
                    if (it.isCanceled) {
                        // Cancelling the continuation makes the awaiting caller receive a
                        // CancellationException.
                        cancellableContinuation.cancel()
                    } else {
                        cancellableContinuation.resume(it.result)
                    }
                } else {
                    cancellableContinuation.resumeWithException(exception)
                }
            })
            // await passes no token source, so cancelling the coroutine does not cancel the task.
            cancellationTokenSource?.let {
                cancellableContinuation.invokeOnCancellation {
                    cancellationTokenSource.cancel()
                }
            }
        }
    }
}
