/*
 * Base product with an id. isActive is true when the product is live, replay or on-demand.
 */
package app.product

abstract class ProductBase(val productId: String) {
    val isActive: Boolean
        get() = this.isLive || this.isReplay || this.isOnDemand

    abstract val isLive: Boolean
    abstract val isReplay: Boolean
    abstract val isOnDemand: Boolean
}
