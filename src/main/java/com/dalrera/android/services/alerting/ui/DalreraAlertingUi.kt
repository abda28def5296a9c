package com.dalrera.android.services.alerting.ui

import androidx.annotation.Keep

import org.slf4j.LoggerFactory

import com.dalrera.android.services.common.ui.api.HttpAuthorizedHostProvider

import core.AuthentUiDefaults

/**
 * The {@link DalreraAlertingUi} will help build up the UI side of the alerting library.
 *
 * To set up your instance use {@link DalreraAlertingUi#createBuilder()} methods.
 */
@Keep
class DalreraAlertingUi {

    companion object {

        private val LOGGER = LoggerFactory.getLogger(DalreraAlertingUi::class.java)

        /**
         * Holds the single shared instance, and setInstance(null) clears it.
         */
        private var dalreraAlertingUiInstance: DalreraAlertingUi? = null

        /**
         * Creates a new builder.
         * @return A DalreraAlertingUi Builder
         */
        fun createBuilder() = Builder()

        /**
         * Sets the shared instance.
         */
        fun setInstance(ui: DalreraAlertingUi?) {
            dalreraAlertingUiInstance = ui
        }
    }

    /**
     * Generates a Builder object for the DalreraAlertingUi.
     *
     * Use this builder to create and set up an DalreraAlertingUi.
     */
    @Keep
    class Builder {
        /**
         * Construct the built DalreraAlertingUi Instance.
         *
         * This will only work if the {@link AuthentUiDefaults} instance already exists.
         *
         * @throws IllegalStateException if the singleton Authent UI Instance does not exist
         */
        @Keep
        fun build() {
            // AuthentUiDefaults.getInstance() throws IllegalStateException when it does not exist
            // yet. It is rethrown so the shared instance is left unchanged.
            try {
                AuthentUiDefaults.getInstance()
            } catch (e: IllegalStateException) {
                throw IllegalStateException("")
            }
            // Every successful build replaces the previously shared instance.
            DalreraAlertingUi.setInstance(DalreraAlertingUi())
        }

        /**
         * Accepts a http authorized host provider; the value is not used.
         *
         * @param hostProvider A provider for Http calls to get authorized hosts.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @Keep
        fun hostProvider(hostProvider: HttpAuthorizedHostProvider?) = apply {
        }

        /**
         * Accepts the scheme and host of a url interceptor; the values are not used.
         *
         * @param scheme Scheme of the url interceptor.
         * @param host Host of the url interceptor.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @Keep
        fun urlInterceptor(scheme: String, host: String) = apply {
        }
    }
}
