package app.core.reflect;

import pm.p_2;

public interface ReflectedMutableProperty0 extends ReflectedProperty1, ReflectedProperty {

    /**
     * Narrows the setter type to one that is also a p_2.
     */
    MutableProperty0Setter getSetter();

    public interface MutableProperty0Setter extends ReflectedProperty.PropertySetter, p_2 {
    }
}
