package app.browse

import app.product.BroadcastOnItem

// Returns null when the diffusion id or one of the dates is missing.
fun BroadcastOnItem.toBroadcastOnItem(): Gen8BroadcastOnItem? = if ((diffusionId != null) &&
    (startDate != null) &&
    (endDate != null)
) {
    Gen8BroadcastOnItem(
        isAccess = isAccess,
        logoUrl = logoUrl,
        epgId = epgId,
        serviceId = serviceId,
        channelTitle = channelTitle,
        startDate = startDate,
        endDate = endDate,
        diffusionId = diffusionId,
        isLive = isLive,
    )
} else {
    null
}
