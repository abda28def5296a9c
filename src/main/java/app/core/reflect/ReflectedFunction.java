/*
 * Adds function modifier flags to a callable that is also a Kotlin Function.
 */
package app.core.reflect;

import kotlin.Function;

public interface ReflectedFunction extends CallableReflection, Function {

    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();
}
