/*
 * Abstract WrapperBase subtype that passes its wrapped object straight to the base constructor.
 */
package mapping;

public abstract class AbstractWrapperB extends WrapperBase {

    protected AbstractWrapperB(Object obj) {
        super(obj);
    }
}
