package app.lock;

/**
 * Adds no members. It serves only as a type tag over kotlin.jvm.functions.Function0.
 */
public interface Marker extends kotlin.jvm.functions.Function0 {}
