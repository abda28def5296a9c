/*
 * Marks a reflected element that can report its list of annotations.
 */
package app.core.reflect;

import java.util.List;

public interface AnnotatedReflection {

    List getAnnotations();
}
