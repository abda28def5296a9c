/*
 * A reflected property that also exposes a setter, which points back to its property.
 */
package app.core.reflect;

public interface ReflectedProperty extends PropertyReflection {

    PropertySetter getSetter();

    public interface PropertySetter extends PropertyReflection.PropertyAccessorOwner, ReflectedFunction {
    }
}
