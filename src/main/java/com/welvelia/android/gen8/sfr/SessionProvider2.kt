package com.welvelia.android.gen8.sfr

import okhttp3.OkHttpClient
import app.config4.ConfigHolder
import com.dalrera.android.services.common.api.data.InstallReferrer
import app.referrer.InstallReferrer2
import app.servicescore.ServicesCore
import app.servicescore.DalreraServicesCoreCallback

/**
 * Each dispatcher read builds a new OkHttpClient from the builder passed in, so it carries whatever that
 * builder was configured with. The account type is always IDENTIFIED.
 */
class SessionProvider2(
    private val clientBuilder: OkHttpClient.Builder,
) : DalreraServicesCoreCallback {

    override fun getDispatcher(): OkHttpClient = clientBuilder.build()
    override suspend fun isInstallReferrerEnabled() = ConfigHolder.INSTANCE.config.hasTargetedAdsConsent()
    override suspend fun isPushTokenRegistrationEnabled() = ConfigHolder.INSTANCE.config.hasTrafficConsent()
    override suspend fun isReportingAllowed() = ConfigHolder.INSTANCE.config.hasStatsConsent()
    override fun getAccountType() = ServicesCore.AccountType.IDENTIFIED

    override suspend fun getInstallReferrer(): InstallReferrer? {
        return InstallReferrer2.getInstance().client.getInstallReferrer()
    }

    /**
     * Device registration follows the messaging flag in ConfigHolder.
     */
    override suspend fun registerDevice() = ConfigHolder.INSTANCE.config.canSendStats()
}
