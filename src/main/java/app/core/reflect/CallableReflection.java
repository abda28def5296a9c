/*
 * Describes a reflected callable that can be invoked with positional arguments through call or
 * with a Map of arguments through callBy. It also reports its name, parameters, return type, type
 * parameters, visibility and modifier flags.
 */
package app.core.reflect;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

public interface CallableReflection extends AnnotatedReflection {

    Object call(Object... objArr);

    Object callBy(Map map) throws CloneNotSupportedException, InstantiationException, InvocationTargetException, xm.a_2;

    String getName();

    List getParameters();

    ReflectedType getReturnType();

    List getTypeParameters();

    Visibility getVisibility();

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();

    boolean isSuspend();
}
