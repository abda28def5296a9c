package com.dalrera.android.tv.v2.model

/**
 * What the player does after an error: nothing, stop, retry the same stream, reconnect (a new
 * session and licence), restart the renderers or one codec, wait for the network, or restart a live
 * stream at its edge.
 */
sealed class RetryAction {
    object None : RetryAction()
    object Stop : RetryAction()
    object Retry : RetryAction()
    object Reconnect : RetryAction()
    data class RendererRestart(val codecName: String) : RetryAction()
    object WaitNetwork : RetryAction()
    object RestartLive : RetryAction()
    data class CodecRestart(val codecName: String) : RetryAction()
}
