package playback.monitor

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** Settings shared by the player's HTTP clients (licence requests). */
object HelpComponents {

    /** A licence request that does not answer within these times fails and is retried by the player. */
    fun configure(builder: OkHttpClient.Builder): OkHttpClient.Builder =
        builder.connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
}
