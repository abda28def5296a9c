/*
 * Subtype of Function1 that adds no members of its own.
 */
package app.lock;

import kotlin.jvm.functions.Function1;

public interface Observer2 extends Function1 {
}
