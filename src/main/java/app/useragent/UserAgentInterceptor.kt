package app.useragent

import jq.d0_2
import jq.w_2

// Replaces the User-Agent header of every outgoing request with a fixed value
class UserAgentInterceptor : w_2 {
    override fun a(chain: w_2.a_2): d0_2 {
        // The value is a fixed literal, and no configuration is read to build it.
        return chain.a(
            chain.request().i()
                .d("User-Agent", "AcmeBrowserShell")
                .b())
    }
}
