package app.lock;

import kotlin.jvm.functions.Function1;

/**
 * Factory for limiters, gates, observers, markers and conditions, all built around operation
 * callbacks.
 */
public interface Engine {
    Predicate createLimiter(Function1 operation);
    Mapper getMutex();
    Condition createGate(pm.a_2 operation, Function1 successHandler, Function1 errorHandler);
    Observer2 createObserver(Function1 handler);
    Scheduler getScheduler();
    Object execute(pm.a_2 operation);
    Marker createMarker(pm.a_2 operation);
    Condition createCondition(pm.a_2 operation, Object key);
    Condition createCheck(pm.a_2 operation);
}
