package app.core.reflect;

import kotlin.jvm.functions.Function1;

public interface ReflectedMutableProperty extends ReflectedProperty0, ReflectedProperty {

    /**
     * Narrows the setter type to one that is also an Function1.
     */
    MutablePropertySetter getSetter();

    public interface MutablePropertySetter extends ReflectedProperty.PropertySetter, Function1 {
    }
}
