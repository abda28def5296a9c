package app.lock;

public interface Condition extends kotlin.jvm.functions.Function0 {
    /**
     * Adds a boolean check on top of the inherited kotlin.jvm.functions.Function0 contract.
     */
    boolean isSatisfied();
}
