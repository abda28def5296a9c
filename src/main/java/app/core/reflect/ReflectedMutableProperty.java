package app.core.reflect;

import pm.l_2;

public interface ReflectedMutableProperty extends ReflectedProperty0, ReflectedProperty {

    /**
     * Narrows the setter type to one that is also an l_2.
     */
    MutablePropertySetter getSetter();

    public interface MutablePropertySetter extends ReflectedProperty.PropertySetter, l_2 {
    }
}
