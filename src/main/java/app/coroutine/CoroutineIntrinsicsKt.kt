package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * Creates a coroutine for this suspending function without intercepting it.
 * Suspend lambdas create their own continuation; any other function is wrapped
 * and invoked with [receiver] on the first resume.
 */
@Suppress("UNCHECKED_CAST")
fun <R, T> (suspend R.() -> T).createCoroutine(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    // The probed completion is the one every branch must use, so debug probes see this coroutine.
    val kotlinCompletion = probeCoroutineCreated(completion)

    // Compiled suspend lambdas extend BaseContinuationImpl and build their own first continuation
    // through create.
    return when (this) {
        is BaseContinuationImpl -> create(receiver, kotlinCompletion)
        else -> {
            val context = kotlinCompletion.context
            // RestrictedContinuationImpl only accepts an empty context; any other context needs
            // ContinuationImpl.
            if (context === EmptyCoroutineContext) {
                object : RestrictedContinuationImpl(kotlinCompletion as Continuation<Any?>) {
                    private var label = 0

                    override fun invokeSuspend(result: Result<Any?>): Any? =
                        when (label) {
                            0 -> {
                                // Set before invoking, so a resume after suspension lands in state
                                // 1 instead of restarting the function.
                                label = 1
                                // A failure passed to the first resume is rethrown before the
                                // function runs.
                                result.getOrThrow()
                                (this@createCoroutine as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                            }
                            1 -> {
                                // Resumed after the function had suspended
                                label = 2
                                result.getOrThrow()
                            }
                            else -> error("This coroutine had already completed")
                        }
                }
            } else {
                // ContinuationImpl keeps the context, so the coroutine can be intercepted.
                object : ContinuationImpl(kotlinCompletion as Continuation<Any?>, context) {
                    private var label = 0

                    override fun invokeSuspend(result: Result<Any?>): Any? =
                        when (label) {
                            0 -> {
                                label = 1
                                result.getOrThrow()
                                (this@createCoroutine as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                            }
                            1 -> {
                                // Resumed after the function had suspended
                                label = 2
                                result.getOrThrow()
                            }
                            else -> error("This coroutine had already completed")
                        }
                }
            }
        }
    }
}

/**
 * Wraps a continuation so that results are passed through after failures are rethrown.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> wrapContinuation(completion: Continuation<T>): Continuation<T> {
    // Same empty-context split as createCoroutine; the wrapper only rethrows a failure or passes
    // the value to completion.
    val context = completion.context
    return if (context === EmptyCoroutineContext) {
        object : RestrictedContinuationImpl(completion as Continuation<Any?>) {
            override fun invokeSuspend(result: Result<Any?>): Any? {
                return result.getOrThrow()
            }
        }
    } else {
        object : ContinuationImpl(completion as Continuation<Any?>, context) {
            override fun invokeSuspend(result: Result<Any?>): Any? {
                return result.getOrThrow()
            }
        }
    }
}

/**
 * Returns the intercepted continuation when this is a [ContinuationImpl], otherwise this continuation itself.
 */
fun <T> Continuation<T>.intercepted(): Continuation<T> {
    // Continuations that are not ContinuationImpl have no interception hook here, so they are
    // returned unchanged.
    return (this as? ContinuationImpl)?.intercepted() ?: this
}

/**
 * Invokes this suspending function with [receiver] directly, without interception.
 */
@Suppress("UNCHECKED_CAST")
fun <R, T> (suspend R.() -> T).startCoroutineWithReceiver(
    receiver: R,
    completion: Continuation<T>
): Any? {
    // The result may be COROUTINE_SUSPENDED, so callers must not treat it as a final value.
    val entry = wrapContinuation(probeCoroutineCreated(completion))
    // The cast works because a suspend function takes its continuation as a trailing parameter.
    return (this as Function2<R, Continuation<T>, Any?>).invoke(
        receiver,
        entry
    )
}

/**
 * Invokes this suspending function with two arguments directly, without interception.
 */
@Suppress("UNCHECKED_CAST")
fun <R, P, T> (suspend R.(P) -> T).startCoroutineWithTwoReceivers(
    receiver1: R,
    receiver2: P,
    completion: Continuation<T>
): Any? {
    val entry = wrapContinuation(probeCoroutineCreated(completion))
    // Two arguments come before the continuation, hence Function3.
    return (this as Function3<R, P, Continuation<T>, Any?>).invoke(receiver1, receiver2, entry)
}
