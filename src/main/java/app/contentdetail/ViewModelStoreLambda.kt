/*
 * Returns the owner's ViewModelStore; ownerLazy is resolved on the first call and that owner is
 * reused afterwards.
 */
package app.contentdetail

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreLambda(private val ownerLazy: Lazy<ViewModelStoreOwner>) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore =
        ownerLazy.value.viewModelStore
}
