/*
 * Gives a ResolutionContext a way to wrap a Java annotation owner in LazyJavaAnnotations.
 */
package resolve.annotations

import annotations.Annotations
import structure.JavaAnnotationOwner

fun ResolutionContext.createAnnotations(annotationsOwner: JavaAnnotationOwner): Annotations {
    return LazyJavaAnnotations(this, annotationsOwner)
}
