package app.core.reflect;

import bm.i_2;

public interface ReflectedFunction extends CallableReflection, i_2 {

    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    /**
     * Redeclared from CallableReflection. One implementation satisfies both declarations.
     */
    @Override
    boolean isSuspend();
}
