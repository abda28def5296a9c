/*
 * Declares a factory that builds package views of a module. It includes a default object that
 * constructs an AuthentCallback2 from the module, the name and the storage manager.
 */
package core.descriptors

import app.lock.Engine
import model.Name
import model.PackageViewDescriptor
import names.FqName

interface PackageViewDescriptorFactory {
    /**
     * Creates the package view of [fqName] in [module].
     */
    fun createPackageView(
        module: ModuleDescriptor,
        fqName: FqName,
        storageManager: Engine
    ): PackageViewDescriptor?

    object DefaultPackageViewDescriptorFactory : PackageViewDescriptorFactory {
        override fun createPackageView(
            module: ModuleDescriptor,
            fqName: FqName,
            storageManager: Engine
        ): PackageViewDescriptor {
            // The override narrows the return type to non-null, so calls through the default
            // object never yield null.
            return AuthentCallback2(module, fqName, storageManager)
        }
    }

    companion object {
        val debugName: Name = Name("PackageViewDescriptorFactory")
    }
}
