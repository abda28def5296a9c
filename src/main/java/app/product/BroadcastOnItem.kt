/*
 * Describes one broadcast of a channel for display; Gen8ContentOptions builds one per diffusion.
 */
package app.product

/**
 * startDate, endDate and diffusionId may be null.
 */
data class BroadcastOnItem(val isAccess: Boolean,
                           val  logoUrl : String,
                           val epgId : String,
                           val  serviceId : String,
                           val channelTitle : String,
                           val startDate : Long?,
                           val endDate : Long?,
                           val diffusionId : String?,
                           val isLive:Boolean)
