package app.evnorex

import org.slf4j.LoggerFactory
import app.attest.IntegrityCallback
import app.client.ClientConfig
import com.dalrera.android.services.common.api.data.SunConf
import com.dalrera.android.services.core.sfr_attest.ws.SunSFRAttestWebService
import com.google.gson.GsonBuilder
import com.dalrera.android.services.core.internal.CoreHiddenValues
import app.integrity2.AttestServiceConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Instanciation des services Rest relatifs aux appels au service Sun-Attest.
 *
 * @param dalreraApplicationSettings les paramètres de configuration de l'application utilisée
 * @param config configuration du service d'attestation
 * @param callback classe appelante, permettant de fournir le client HTTP utilisé pour les appels REST.
 */
internal class EvnoRexApiClient(
    private val dalreraApplicationSettings: ClientConfig,
    private val config: AttestServiceConfig,
    private val callback: IntegrityCallback,
) {

    /**
     * Built once, on first use of sunWebService or baseUrl, so callback.okHttpClient is read then
     * rather than at construction.
     */
    private val retrofit: Retrofit by lazy {
        createRetrofit()
    }

    /**
     * Service REST Sun chargé de lancer et d'analyser l'intégrité d'un terminal.
     */
    val sunWebService: SunSFRAttestWebService by lazy {
        createWebService()
    }

    /**
     * Type d'environment au format Sun.
     */
    val baseUrl: String by lazy {
        resolveBaseUrl()
    }

    private fun createRetrofit(): Retrofit {
        // Other supplies its own URL, while Prod and Qlf take fixed SunEndpoints entries.
        val selectedEndpoint: String = when (val sunConfiguration = dalreraApplicationSettings.sunConf) {
            is SunConf.Other -> sunConfiguration.url
            is SunConf.Prod -> CoreHiddenValues.url(dalreraApplicationSettings.context, "B2BConfig", 0)
            is SunConf.Qlf -> CoreHiddenValues.url(dalreraApplicationSettings.context, "B2BConfig", 1)
        }

        // If callback.okHttpClient is null, a new OkHttpClient.Builder() is used instead; build() is
        // applied either way.
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .baseUrl(selectedEndpoint)
            .client((callback.okHttpClient?.newBuilder() ?: okhttp3.OkHttpClient.Builder()).build())
            .build()
    }

    /**
     * Only a value starting with "qlf-" gives "sun_qlf": "qlf-x" yields "sun_qlf", while "x" or an
     * empty string yields "sun".
     */
    private fun resolveBaseUrl(): String = toSunEndpoint(retrofit.baseUrl().host)

    private fun createWebService(): SunSFRAttestWebService = retrofit.create(SunSFRAttestWebService::class.java)

    companion object {

        private val logger = LoggerFactory.getLogger(EvnoRexApiClient::class.java)

        /**
         * Retourne l'environnement au format Sun ("sun" ou "sun_qlf") selon le point d'accès.
         */
        fun toSunEndpoint(endPoint: String): String =
            "sun${if (endPoint.startsWith("qlf-")) "_qlf" else ""}"
    }
}
