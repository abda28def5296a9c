/*
 * Runs the use-app call in two stages. A FutureTask wrapping UseAppRequestCallable runs on the
 * disk-IO executor. When that task finishes, its done() checks the account type, and for
 * IDENTIFIED accounts hands a UseAppTask to the network-IO executor. Retrofit is built on first
 * use and shared by later uploads from the same scheduler.
 */
package app.init

import app.client.ClientConfig
import app.servicescore.LocalizedLabels
import app.servicescore.ServicesCore
import app.servicescore.DalreraServicesCoreCallback
import com.dalrera.android.services.common.api.data.SunConf
import com.dalrera.android.services.core.internal.data.use.UseAppRequest
import com.dalrera.android.services.core.repository.ServicesRepositoryInjector
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.dalrera.android.services.core.internal.CoreHiddenValues
import java.util.concurrent.FutureTask

/**
 * Manages the execution of the useApp service call
 */
class UseAppScheduler internal constructor(
    private val dalreraApplicationSettings: ClientConfig,
    private val dalreraServicesRepositoryInjector: ServicesRepositoryInjector,
    private val securityToken: LocalizedLabels,
    private val dalreraServicesCoreCallback: DalreraServicesCoreCallback
) {

    companion object {
        private val LOG = LoggerFactory.getLogger(UseAppScheduler::class.java)
    }

    /**
     * Kotlin's default lazy is synchronized, so concurrent done() callbacks still build only one
     * Retrofit instance.
     */
    private val lazyRetrofit: Lazy<Retrofit> = lazy {
        createRetrofit()
    }

    private val retrofit: Retrofit
        get() = lazyRetrofit.value

    private fun createRetrofit(): Retrofit {
        // The base URL depends on sunConf: Prod and Qlf resolve through CoreHiddenValues.url with
        // different arguments, and Other uses its own url. The HTTP client extends the callback's
        // client when one is provided, otherwise a default builder.
        val retrofitClient = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(
                when (dalreraApplicationSettings.sunConf) {
                    is SunConf.Prod -> CoreHiddenValues.url(dalreraApplicationSettings.context, "UrlLookup", 2)
                    is SunConf.Qlf -> CoreHiddenValues.url(dalreraApplicationSettings.context, "UrlLookup", 3)
                    is SunConf.Other -> dalreraApplicationSettings.sunConf.url
                }
            )
            .client((dalreraServicesCoreCallback.getDispatcher()?.newBuilder() ?: OkHttpClient.Builder()).build())
            .build()
        return retrofitClient
    }

    // Calls the use app service
    fun uploadUseApp() {
        val requestFutureTask = object :
            FutureTask<UseAppRequest>(
                UseAppRequestCallable(
                    dalreraServicesRepositoryInjector.storage,
                    dalreraServicesRepositoryInjector.appInfo
                )
            ) {

            // done() runs on the thread that completes the task, also after failure or
            // cancellation. The request is therefore always built, but it is sent only for
            // IDENTIFIED accounts.
            override fun done() {
                if (dalreraServicesCoreCallback.getAccountType() == ServicesCore.AccountType.IDENTIFIED) {
                    try {
                        // get() does not block here because the task is already done. It rethrows
                        // the callable's failure or a cancellation, which the catch logs.
                        UseAppTask(
                            dalreraApplicationSettings.context,
                            retrofit,
                            securityToken,
                            get()
                        ).let {
                            dalreraApplicationSettings
                                .appExecutors
                                .getNetworkIO()
                                .execute(it)
                        }
                    } catch (e: Exception) {
                        LOG.error("Use app call could not be scheduled", e)
                    }
                }
            }
        }

        // Building the request goes to the disk-IO executor, and sending it goes to the network-IO
        // executor inside done().
        dalreraApplicationSettings.appExecutors.getDiskIO().execute(requestFutureTask)
    }
}
