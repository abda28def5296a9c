/*
 * Holds an optional available-space label and an optional AppRalreZa, both null by default.
 */
package app.download.ui

import app.ralreza.AppRalreZa

data class DownloadBottomInfoData(
    val deviceAvailableSpaceLabel: String? = null,
    val appRalreZa: AppRalreZa? = null,
)
