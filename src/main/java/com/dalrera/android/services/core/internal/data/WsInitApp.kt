/*
 * Wraps a Response whose columns are flattened into the holder through @Embedded. Response is the
 * init_app_response table, keyed by id (default 0), with ServerResponse and Polls columns embedded
 * inline.
 */
package com.dalrera.android.services.core.internal.data

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

class WsInitApp {

    @Embedded
    var mResponse: Response? = null

    @Entity(tableName = "init_app_response")
    class Response(@PrimaryKey @JvmField var id: Int = 0,
                   @Embedded @JvmField var serverResponse: ServerResponse? = null,
                   @Embedded @JvmField var polls: Polls? = null) {

        /**
         * Returns an empty string, so logging shows nothing.
         */
        override fun toString(): String {
            return ""
        }
    }
}
