package app.core.reflect;

import kotlin.jvm.functions.Function0;

public interface ReflectedProperty0 extends PropertyReflection, Function0 {

    /**
     * Takes no argument, matching the Function0 parent this interface extends.
     */
    Object get();

    Object getDelegate();

    Property0Getter getGetter();

    public interface Property0Getter extends PropertyReflection.PropertyGetter, Function0 {
    }
}
