package app.drm2

import ads.tracking.PlaybackErrorListener
import java.net.HttpURLConnection

class NotFoundInterceptor(
    private val reporter: PlaybackErrorListener?
) : jq.w_2 {

    companion object {
        private val log = br.e.k(NotFoundInterceptor::class.java)
    }

    override fun a(chain: jq.w_2.a_2): jq.d0_2 {
        val request = chain.request()
        val response = chain.a(request)

        // Only a 404 is reported. The response is returned unchanged in every case, so reporting
        // never changes what the caller receives.
        if (response.j() == HttpURLConnection.HTTP_NOT_FOUND) {
            reporter?.reportStream404(response.j(), request.k())
        }

        return response
    }
}
