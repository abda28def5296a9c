package app.lock;

/**
 * Runs the operations of an Engine; no member is called by the engine's users.
 */
public interface Scheduler {
}
