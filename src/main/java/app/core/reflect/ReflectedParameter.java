/*
 * Describes one reflected parameter: its index, name, type and kind, and whether it is optional or
 * vararg.
 */
package app.core.reflect;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface ReflectedParameter extends AnnotatedReflection {

    boolean isOptional();

    int getIndex();

    ParameterKind getKind();

    String getName();

    ReflectedType getType();

    boolean isVararg();

    /**
     * Separates the instance and extension-receiver slots from ordinary value parameters.
     */
    public enum ParameterKind {
        INSTANCE,
        EXTENSION_RECEIVER,
        VALUE;

        private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    }
}
