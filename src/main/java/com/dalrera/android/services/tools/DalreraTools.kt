package com.dalrera.android.services.tools

import androidx.annotation.Keep
import app.settings2.SettingsHelper
import app.client.ClientConfig

/**
 * Entry point of Dalrera Android tools library
 */
@Keep
object DalreraTools {

    /**
     * Initialize and setup Dalrera tools
     */
    @Keep
    class Builder {

        var dalreraApplicationSettings: ClientConfig? = null
        /**
         * Passwords are kept as CharArray, keyed by database name. Adding the same name again
         * replaces the earlier password.
         */
        val keyMap: HashMap<String, CharArray> = HashMap()
        var isDebugInspectorsEnabled: Boolean = false
        var additionalDatabaseLocation: List<String>? = null

        /**
         * ClientConfig must always be set
         * @param dalreraApplicationSettings
         */
        fun dalreraApplicationSettings(dalreraApplicationSettings: ClientConfig): Builder {
            this.dalreraApplicationSettings = dalreraApplicationSettings
            return this
        }

        @Keep
        fun addDatabaseFile(additionalDatabaseLocation: List<String>?): Builder {
            this.additionalDatabaseLocation = additionalDatabaseLocation
            return this
        }

        /**
         * Add a database password
         * @param databaseName
         * @param password
         */
        @Keep
        fun addSQLCipherPassword(databaseName: String, password: CharArray): Builder {
            keyMap[databaseName] = password
            return this
        }

        /**
         * Enable debug inspectors in the application.
         */
        @Keep
        fun enableDebugInspectors(): Builder {
            isDebugInspectorsEnabled = true
            return this
        }

        /**
         * Build settings
         */
        @Keep
        fun build() {
            if (dalreraApplicationSettings == null) {
                throw IllegalStateException("DalreraApplicationSettings should be set")
            }

            init(this)
        }
    }

    /**
     * Returns a new DalreraTools builder
     */
    @JvmStatic
    fun newBuilder(): Builder {
        return Builder()
    }

    /**
     * Initialize builder when user ask it
     */
    private fun init(builder: Builder) {
        SettingsHelper.checkSettings(
            builder.dalreraApplicationSettings!!,
            builder.isDebugInspectorsEnabled,
            builder.keyMap,
            builder.additionalDatabaseLocation
        )
    }
}
