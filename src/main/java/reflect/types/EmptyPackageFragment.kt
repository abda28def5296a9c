/*
 * Stands for a package that holds nothing: it reports no classes, sub-packages or annotations, is
 * never deprecated, and is identified only by the fully qualified name it was built with.
 */
package reflect.types

import model.AnnotationElement
import model.PackageElement
import names.FqName

class EmptyPackageFragment(private val fqName: FqName) : AbstractReflectionType(), PackageElement {

    override fun isDeprecated(): Boolean {
        return false
    }

    override fun getClasses(nameFilter: Function1<*, *>):Collection<*> {
        return emptyList<Any>()
    }

    override fun findAnnotation(fqName: FqName): AnnotationElement? {
        return null
    }

    override fun getFqName(): FqName {
        return this.fqName
    }

    /**
     * Equality and hashCode both rest on the name alone, so two fragments built with equal names
     * are interchangeable as map keys.
     */
    override fun equals(other: Any?): Boolean {
        return other is EmptyPackageFragment && getFqName() == other.getFqName()
    }

    override fun getAnnotations():List<*> {
        return emptyList<Any>()
    }

    override fun hashCode(): Int {
        return getFqName().hashCode()
    }

    override fun getSubPackages(): Collection<*> {
        return emptyList<Any>()
    }

    override fun toString(): String {
        return EmptyPackageFragment::class.java.name + ": " + getFqName()
    }
}
