package app.core.reflect;

import kotlin.jvm.functions.Function2;

public interface ReflectedMutableProperty0 extends ReflectedProperty1, ReflectedProperty {

    /**
     * Narrows the setter type to one that is also a Function2.
     */
    MutableProperty0Setter getSetter();

    public interface MutableProperty0Setter extends ReflectedProperty.PropertySetter, Function2 {
    }
}
