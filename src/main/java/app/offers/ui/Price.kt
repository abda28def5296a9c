package app.offers.ui

/**
 * Represents pricing information shown for an offer with awareness of promotions.
 * Includes both standard (catalog) price and promotional price, if applicable.
 */
sealed interface Price {
    /**
     * Indicates whether the displayed price is part of a promotion.
     *
     * @return `true` if a promotional price is active, otherwise `false`.
     */
    val isPromo: Boolean
        get() = when (this) {
            is CatalogPrice, EmptyPrice -> false
            is MinimumPrice -> hasPromo
            is PromoPrice -> true
        }

    /**
     * Combines this [Price] with another.
     *
     * @param other The other price to compare or combine.
     * @return A new [Price] reflecting the combination of both.
     */
    fun combineWith(other: Price): Price {
        // Empty is the identity on both sides of a combination.
        if (other is EmptyPrice) return this
        return when (this) {
            EmptyPrice -> other
            is CatalogPrice,
            is PromoPrice -> {
                // Equal prices keep their own type, so a PromoPrice keeps its catalogPrice. Any
                // other pair collapses to a MinimumPrice, and the catalog price is lost.
                if (this == other) this
                else this.minimumOf(other)
            }
            is MinimumPrice -> this.minimumOf(other)
        }
    }

    /**
     * The current effective price to display.
     */
    val value: Double

    /**
     * Computes a [MinimumPrice] from this price and another one.
     *
     * @param other The price to compare with.
     * @return A [MinimumPrice] instance with the minimum value and promotional flag.
     */
    private fun minimumOf(other: Price) = MinimumPrice(
        value = minOf(this.value, other.value),
        hasPromo = other.isPromo || this.isPromo
    )

    /**
     * Represents a standard price with no promotional context.
     *
     * @property value The fixed price amount.
     */
    data class CatalogPrice(
        override val value: Double
    ) : Price

    /**
     * Represents no price available. Used when no pricing information is present.
     *
     * Combining it with another price returns the other price.
     */
    data object EmptyPrice : Price {
        /**
         * The largest Double, so it never wins a minOf against a real price.
         */
        private const val EMPTY_AMOUNT = Double.MAX_VALUE

        override val value: Double
            get() = EMPTY_AMOUNT
    }

    /**
     * Represents the lower of two combined prices.
     *
     * @property value The lowest effective price to consider.
     * @property hasPromo Indicates whether any of the combined prices includes a promotion.
     */
    data class MinimumPrice(
        override val value: Double, val hasPromo: Boolean
    ) : Price

    /**
     * Represents a price that includes both a promotional price and the original catalog price.
     *
     * @property value The final price after applying promotions.
     * @property catalogPrice The original price before any promotional discounts.
     */
    data class PromoPrice(
        override val value: Double, val catalogPrice: Double
    ) : Price
}
