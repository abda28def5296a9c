package app.lock;

/**
 * Adds no members. It serves only as a type tag over pm.a_2.
 */
public interface Marker extends pm.a_2 {}
