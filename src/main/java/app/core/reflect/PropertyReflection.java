/*
 * Adds property traits to a reflected callable: a getter, const and lateinit flags, and accessor
 * types that point back to their property.
 */
package app.core.reflect;

public interface PropertyReflection extends CallableReflection {

    PropertyGetter getGetter();

    boolean isConst();

    boolean isLateinit();

    public interface PropertyAccessorOwner {

        PropertyReflection getProperty();
    }

    public interface PropertyGetter extends PropertyAccessorOwner, ReflectedFunction {
    }
}
