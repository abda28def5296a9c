package com.welvelia.android.gen8.sfr

import okhttp3.OkHttpClient as Flow
import app.config4.ConfigHolder
import app.referrer.InstallReferrer2
import app.servicescore.ServicesCore
import app.servicescore.ServicesCoreCallback

/**
 * Each dispatcher read builds a new Flow from the builder passed in, so it carries whatever that
 * builder was configured with. The account type is always IDENTIFIED.
 */
class SessionProvider2(
    private val clientBuilder: Flow.Builder,
) : ServicesCoreCallback {

    override val dispatcher: Flow get() = clientBuilder.build()
    override suspend fun fetchConfig() = ConfigHolder.config.fetchConfig()
    override suspend fun refreshSecurityToken() = ConfigHolder.config.refreshSecurityToken()
    override suspend fun fetchUserInfo() = ConfigHolder.config.fetchUserInfo()
    override val accountType get() = ServicesCore.AccountType.IDENTIFIED

    override suspend fun requestLogout(): Any? {
        return InstallReferrer2.getInstance().getReferrerClient().fetchDetails()
    }

    /**
     * Device registration follows the messaging flag in ConfigHolder.
     */
    override suspend fun registerDevice() = ConfigHolder.config.isMessagingEnabled()
}
