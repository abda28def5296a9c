/*
 * Forwards each call to ownerProvider, returning its ViewModelStoreOwner without caching it.
 */
package app.contentdetail

import androidx.lifecycle.ViewModelStoreOwner

internal class StoreOwnerLambda(private val ownerProvider: () -> ViewModelStoreOwner) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner = ownerProvider()
}
