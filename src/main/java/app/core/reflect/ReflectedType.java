/*
 * A reflected type with its classifier, nullability marker and type arguments.
 */
package app.core.reflect;

import java.util.List;

public interface ReflectedType extends AnnotatedReflection {

    Classifier getClassifier();

    boolean isMarkedNullable();

    List getArguments();
}
