package app.core.reflect;

import util.enums.a_2;
import util.enums.b_2;

public interface ReflectedParameter extends AnnotatedReflection {

    boolean isOptional();

    int getIndex();

    ParameterKind getKind();

    String getName();

    ReflectedType getType();

    boolean isVararg();

    public enum ParameterKind {
        INSTANCE,
        EXTENSION_RECEIVER,
        VALUE;

        /**
         * Built once from values(), which lists the constants in declaration order.
         */
        private static final a_2 ENTRIES = b_2.a(values());
    }
}
