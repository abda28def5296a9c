/*
 * Adapts a URL lambda to ConsentConfig by forwarding each onUrlClick call.
 */
package app.privacy.ui

import app.privacy3.ConsentConfig

class UrlClickCallback(
    private val callback: (String) -> Unit
) : ConsentConfig {
    override fun onUrlClick(url: String) {
        callback.invoke(url)
    }
}
