/*
 * Shows a Java element's annotations as an Annotations collection. Each JavaAnnotation is turned
 * into a descriptor only when it is looked up or iterated, through annotationCache, which the
 * storage manager builds around JavaAnnotationMapper.mapJavaAnnotation. Lookup and iteration also
 * ask mapAnnotationByFqName, which adds annotations that are not written on the owner.
 */
package resolve.annotations

import annotations.AnnotationDescriptor
import annotations.Annotations
import builtins.StandardNames
import components.JavaAnnotationMapper
import names.FqName
import structure.JavaAnnotation
import structure.JavaAnnotationOwner

class LazyJavaAnnotations(
    private val c: ResolutionContext,
    private val annotationOwner: JavaAnnotationOwner,
    private val includeTypeUse: Boolean = false
) : Annotations {
    private val annotationCache = c.components.storageManager.createLimiter { annotation: JavaAnnotation ->
        JavaAnnotationMapper.mapJavaAnnotation(annotation, c, includeTypeUse)
    }

    /**
     * A written annotation with this name is mapped first. If there is none, or it maps to null,
     * the result comes from mapAnnotationByFqName instead.
     */
    override fun findAnnotation(fqName: FqName): AnnotationDescriptor? {
        val annotation = annotationOwner.findAnnotation(fqName)
        return annotation?.let(annotationCache)
            ?: JavaAnnotationMapper.mapAnnotationByFqName(fqName, annotationOwner, c)
    }

    /**
     * Returns false for an owner with no annotations that is deprecated in Javadoc, which matches
     * the deprecated entry that iterator adds.
     */
    override fun isEmpty(): Boolean {
        return annotationOwner.annotations.isEmpty() && !annotationOwner.isDeprecatedInJavaDoc
    }

    override fun iterator(): Iterator<AnnotationDescriptor> {
        // The deprecated mapping is added after the owner's own annotations, so it comes last.
        val annotations = annotationOwner.annotations.asSequence().map(annotationCache) +
                JavaAnnotationMapper.mapAnnotationByFqName(StandardNames.FqNames.deprecated, annotationOwner, c)
        // Drops annotations that map to null, and the deprecated entry when the mapper returns
        // none.
        return annotations.filterNotNull().iterator()
    }

}
