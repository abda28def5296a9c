/*
 * Adapts a plain URL callback to ConsentConfig, forwarding each clicked URL.
 */
package gen8.privacy

import app.privacy3.ConsentConfig

class UrlClickHandler(
    private val onUrlClick: (String) -> Unit
) : ConsentConfig {
    override fun onUrlClick(url: String) {
        this.onUrlClick.invoke(url)
    }
}
