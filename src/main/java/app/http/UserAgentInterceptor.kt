package app.http

import br.e
import java.text.Normalizer
import jq.Interceptor
import jq.Response
import kp.m_2

class UserAgentInterceptor(
    private val wsUserAgent: String
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(
            chain.request().i()
                .d("User-Agent", wsUserAgent.normalize())
                .b()
        )
    }

    // Decomposes accented characters and drops everything that is not ASCII
    private fun CharSequence.normalize() : String {
        // NFD must run before the strip so an accented letter keeps its base: "é" splits into "e"
        // plus a combining mark.
        val normalized = Normalizer.normalize(this, Normalizer.Form.NFD)
        return m_2("[^\\p{ASCII}]+").e(normalized, "")
    }

    companion object {

        private val LOG = e.k(UserAgentInterceptor::class.java)

    }
}
