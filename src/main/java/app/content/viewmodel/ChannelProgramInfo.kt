/*
 * Immutable value holder pairing a channel's identity and logo with one program's title, time span
 * and optional identifiers.
 */
package app.content.viewmodel

data class ChannelProgramInfo(
    val channelEpgId: String,
    val channelTitle: String,
    val channelLogoUrl: String?,
    val programTitle: String,
    val programStartDate: Long,
    val programEndDate: Long,
    val programDiffusionId: String?,
    val programPlurimediaId: String?,
)
