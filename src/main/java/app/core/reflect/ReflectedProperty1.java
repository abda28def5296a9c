package app.core.reflect;

import pm.l_2;

public interface ReflectedProperty1 extends PropertyReflection, l_2 {

    /**
     * Takes one argument, matching the l_2 parent this interface extends.
     */
    Object get(Object obj);

    Object getDelegate(Object obj);

    Property1Getter getGetter();

    public interface Property1Getter extends PropertyReflection.PropertyGetter, l_2 {
    }
}
