/*
 * Holds an animation header's id, title, channel-loading flag and two optional contents.
 */
package app.browse

data class AnimationOnfy(
    val id: String,
    val title: String,
    val isLoadingChannels: Boolean,
    val content1: OnfyContent?,
    val content2: OnfyContent?,
)
