/*
 * A reflected type parameter with its name, upper bounds and variance.
 */
package app.core.reflect;

import java.util.List;

public interface ReflectedTypeParameter extends Classifier {

    String getName();

    List getUpperBounds();

    Variance getVariance();
}
