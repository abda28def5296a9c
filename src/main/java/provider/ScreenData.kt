package provider

/**
 * What the provider choice shows: the providers of the chosen offers, each with its price.
 */
data class ScreenData(
    val providers: List<ProviderWithPriceData>
) {
    fun withProviders(providers: List<ProviderWithPriceData>): ScreenData = copy(providers = providers)
}
