/*
 * Abstract WrapperBase subtype that passes its wrapped object straight to the base constructor.
 */
package mapping;

public abstract class AbstractWrapperA extends WrapperBase {

    protected AbstractWrapperA(Object obj) {
        super(obj);
    }
}
