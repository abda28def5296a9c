/*
 * Holds what resolving Java declarations needs: the shared components, a type parameter resolver,
 * default type qualifiers that are computed lazily, and a type resolver built from this context.
 * module and storageManager are read through to components.
 */
package resolve.annotations

import app.lock.Engine
import descriptors.ModuleDescriptor
import qualifiers.JavaDefaultTypeQualifiers
import types.LazyTypeParameters

class ResolutionContext(
    val components: DeclarationComponents,
    val typeParameterResolver: TypeParameterResolver,
    val delegateForDefaultTypeQualifiers: Lazy<JavaDefaultTypeQualifiers>
) {

    /**
     * The lazy value is computed on the first read and is shared by every later read.
     */
    val defaultTypeQualifiers: JavaDefaultTypeQualifiers? get() = delegateForDefaultTypeQualifiers.value

    val module: ModuleDescriptor
        get() = components.module

    val storageManager: Engine
        get() = components.storageManager

    /**
     * Created once, when the context itself is built, from this context and typeParameterResolver.
     */
    val typeResolver = LazyTypeParameters(this, typeParameterResolver)

}
