package app.tv.subscribe

/**
 * Told by the subscription confirmation how the subscription ended.
 */
interface TviOptionListener {
    fun onSuccess()
    fun onFailure()
}
