/*
 * map receives an Object and a Function0 and returns an Object.
 */
package app.lock;

public interface Mapper {
    Object map(Object fn, kotlin.jvm.functions.Function0 mapper);
}
