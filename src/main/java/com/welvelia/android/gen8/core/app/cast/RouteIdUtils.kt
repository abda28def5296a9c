package com.welvelia.android.gen8.core.app.cast

/**
 * Removes the CastMediaRouteProviderService or CastMediaRoute2ProviderService prefix from the
 * route id, so that both forms of the same route id compare equal.
 */
fun String.normalizeRouteId(): String {
    // An id with neither prefix is returned unchanged, e.g. "42fff6de" stays "42fff6de".
    return this
        .removePrefix("com.google.android.gms/.cast.media.CastMediaRouteProviderService_Persistent:")
        .removePrefix("com.google.android.gms/.cast.media.CastMediaRoute2ProviderService_Persistent:")
}
