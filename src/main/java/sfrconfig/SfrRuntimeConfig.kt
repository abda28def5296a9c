package sfrconfig

import app.settings3.RemoteConfig

/**
 * The app's runtime configuration: the values of the remote configuration (RemoteConfig) with the
 * app's defaults for the subscription, terms of sale and account security pages. The remote
 * configuration gives those pages' addresses (subscribeUrl, cgvUrl, securityUrl); the app builds
 * none in, so each default is empty until the configuration is read.
 */
class SfrRuntimeConfig : RemoteConfig() {

    override fun getDefaultSubscribeUrl(): String = ""

    override fun getDefaultCgvUrl(): String = ""

    override fun getDefaultSecurityUrl(): String = ""
}
