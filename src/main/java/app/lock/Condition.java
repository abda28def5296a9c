package app.lock;

public interface Condition extends pm.a_2 {
    /**
     * Adds a boolean check on top of the inherited pm.a_2 contract.
     */
    boolean isSatisfied();
}
