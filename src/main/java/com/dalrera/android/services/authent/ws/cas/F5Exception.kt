/*
 * Wraps a failure with the request id read from a blocking page.
 */
package com.dalrera.android.services.authent.ws.cas

internal data class F5Exception(val requestId:String?, val exception :Exception):Exception(exception)
