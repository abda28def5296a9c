/*
 * Pairs a product id with the content options derived for it.
 */
package app.product

data class ProductContentOptions(val productId: String,
                                 val gen8ContentOptions: Gen8ContentOptions)
