/*
 * Gson root of the FAQ reply; entries stays null when the key is absent.
 */
package com.dalrera.android.tv.faq.ws.model

import com.google.gson.annotations.SerializedName

data class FaqResponseWsModel(
        @field:SerializedName("entries") var entries: List<FaqEntryWsModel>? = null
)
