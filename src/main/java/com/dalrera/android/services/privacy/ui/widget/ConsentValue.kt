/*
 * Three-way consent value that Gson serializes under fixed names, with a Boolean flag that is true
 * only for YES.
 */
package com.dalrera.android.services.privacy.ui.widget

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class ConsentValue(val  internal: Boolean) {
    @SerializedName("yes")
    YES(true),

    @SerializedName("no")
    NO(false),

    @SerializedName("")
    NEUTRAL(false);

    companion object {
        /**
         * Null maps to NEUTRAL; since NEUTRAL's flag is false, fromBoolean(NEUTRAL.internal)
         * yields NO, not NEUTRAL.
         */
        fun fromBoolean(b: Boolean?): ConsentValue =
            when (b) {
                true -> YES
                false -> NO
                null -> NEUTRAL
            }
    }
}
