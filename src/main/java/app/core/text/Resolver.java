/*
 * Produces a value through a call that takes a coroutine Continuation.
 */
package app.core.text;

import kotlin.coroutines.Continuation;

public interface Resolver {

    Object resolve(Continuation continuation);
}
