/*
 * Annotated contract exposing its AnnotatedElement, its annotation list, and TypeInfo lookup by a
 * c_2 argument.
 */
package reflect.types;

import fo.c_2;
import model.Annotated;

import java.lang.reflect.AnnotatedElement;
import java.util.List;

public interface AnnotatedTypeInfo extends Annotated {
    TypeInfo getTypeInfo(c_2 fqName);

    List getAnnotations();

    AnnotatedElement getElement();
}
