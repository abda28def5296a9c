package app.core.reflect;

import pm.p_2;

public interface ReflectedProperty2 extends PropertyReflection, p_2 {

    Property2Getter getGetter();

    /**
     * Takes two arguments, matching the p_2 parent this interface extends.
     */
    Object invokeWith(Object obj, Object obj2);

    public interface Property2Getter extends PropertyReflection.PropertyGetter, p_2 {
    }
}
