/*
 * Bundles three texts describing one error: user, internal and details.
 */
package com.welvelia.android.exoplayer.v2.vast

data class VastError(
    val userError : String,
    val internalError : String,
    val errorDetails: String)
