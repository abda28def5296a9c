package app.core.reflect;

import kotlin.jvm.functions.Function1;

public interface ReflectedProperty1 extends PropertyReflection, Function1 {

    /**
     * Takes one argument, matching the Function1 parent this interface extends.
     */
    Object get(Object obj);

    Object getDelegate(Object obj);

    Property1Getter getGetter();

    public interface Property1Getter extends PropertyReflection.PropertyGetter, Function1 {
    }
}
