package app.core.reflect;

import pm.a_2;

public interface ReflectedProperty0 extends PropertyReflection, a_2 {

    /**
     * Takes no argument, matching the a_2 parent this interface extends.
     */
    Object get();

    Object getDelegate();

    Property0Getter getGetter();

    public interface Property0Getter extends PropertyReflection.PropertyGetter, a_2 {
    }
}
