package app.core.reflect;

import kotlin.jvm.functions.Function2;

public interface ReflectedProperty2 extends PropertyReflection, Function2 {

    Property2Getter getGetter();

    /**
     * Takes two arguments, matching the Function2 parent this interface extends.
     */
    Object invokeWith(Object obj, Object obj2);

    public interface Property2Getter extends PropertyReflection.PropertyGetter, Function2 {
    }
}
