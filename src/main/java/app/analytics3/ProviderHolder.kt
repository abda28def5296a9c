/*
 * Declares a holder with no state beyond a class logger.
 */
package app.analytics3

import org.slf4j.LoggerFactory

class ProviderHolder() {

    companion object {
        private val logger = LoggerFactory.getLogger(ProviderHolder::class.java)
    }
}
