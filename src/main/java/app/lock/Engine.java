/*
 * Declares where callers get this package's function-typed helpers. Create methods take Function0
 * or Function1 operations (plus handlers or a key) and return Predicate, Condition, Observer2 or
 * Marker objects. Getters return a Mapper and a Scheduler.
 */
package app.lock;

import kotlin.jvm.functions.Function1;

public interface Engine {
    Predicate createLimiter(Function1 operation);
    Mapper getMutex();
    Condition createGate(kotlin.jvm.functions.Function0 operation, Function1 successHandler, Function1 errorHandler);
    Observer2 createObserver(Function1 handler);
    Scheduler getScheduler();
    Object execute(kotlin.jvm.functions.Function0 operation);
    Marker createMarker(kotlin.jvm.functions.Function0 operation);
    Condition createCondition(kotlin.jvm.functions.Function0 operation, Object key);
    Condition createCheck(kotlin.jvm.functions.Function0 operation);
}
