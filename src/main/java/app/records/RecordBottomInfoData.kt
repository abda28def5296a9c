/*
 * Groups an optional selected VinciLine, quota label and quota progress, each null by default.
 */
package app.records

import com.dalrera.android.tv.authent.model.VinciLine

data class RecordBottomInfoData(
    val selectedLine: VinciLine? = null,
    val quotaLabel: String? = null,
    val quotaProgress: Float? = null,
)
