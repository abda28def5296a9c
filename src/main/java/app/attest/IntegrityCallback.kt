package app.attest

import okhttp3.OkHttpClient

/**
 * Supplies the HTTP client the attestation web service is called with; null means a default one.
 */
interface IntegrityCallback {
    val okHttpClient: OkHttpClient?
}
