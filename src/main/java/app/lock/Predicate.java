package app.lock;

import kotlin.jvm.functions.Function1;

/**
 * Function1 that also declares test, giving a boolean for a value.
 */
public interface Predicate extends Function1 {
    boolean test(Object value);
}
