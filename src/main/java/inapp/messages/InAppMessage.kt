/*
 * Closed hierarchy of in-app message kinds, each carrying an id and a keyEvent. Banner and Popup
 * hold display settings: titles and descriptions, colors as nullable Ints, images with sizes or
 * ratios, and ButtonAction and ButtonStyle pairs for their buttons. Popup has up to two buttons
 * plus a link. InAppVote carries only the shared fields, and Custom adds a free-form type string.
 */
package inapp.messages

sealed class InAppMessage {
    abstract val id: String
    abstract val keyEvent: String

    /**
     * Most of Banner's fields are vars, and as a data class its equals and hashCode read them.
     * Changing one after the banner is stored in a set or used as a map key makes it unfindable
     * there.
     */
    data class Banner (
        override val id: String,
        override val keyEvent: String,

        val gravityTop: Boolean,
        val title: String?,
        val description: String?,
        var textColor: Int?,
        var autoResizeText: Boolean,
        var backgroundColor: Int?,
        var backgroundColorTop: Int?,
        var backgroundColorBottom: Int?,
        var backgroundColorLeft: Int?,
        var backgroundColorRight: Int?,

        var buttonAction: ButtonAction?,
        var buttonLabel: String?,
        var buttonStyle: ButtonStyle?,
        var buttonCloseAction: ButtonAction?,
        var buttonCloseColor: Int?,
        var margin: Int,

        var imageUrl: String?,
        var imageRatio: Float,
        var imageWidth: Int,
        var imageHeight: Int
    ) : InAppMessage()

    /**
     * Each of the Popup's two buttons has its own nullable action, label and style, and so does
     * the link. Any of them may be absent.
     */
    data class Popup(
        override val id: String,
        override val keyEvent: String,

        val title: String?,
        val description: String?,
        val cgu: String?,
        var backgroundImageUrl: String?,
        var backgroundImageRatio: Float,
        var imageIconUrl: String?,
        var imageIconWidth: Int,
        var imageIconHeight: Int,
        var buttonAxis: ButtonAxis?,
        var button1Action: ButtonAction?,
        var button1Label: String?,
        var button1Style: ButtonStyle?,
        var button2Action: ButtonAction?,
        var button2Label: String?,
        var button2Style: ButtonStyle?,
        var linkAction: ButtonAction?,
        var linkLabel: String?,

        var buttonCloseAction: ButtonAction?,
        var buttonCloseColor: Int?
    ) : InAppMessage()

    data class InAppVote(
        override val id: String,
        override val keyEvent: String
    ) : InAppMessage()

    /**
     * Custom adds only a type string beyond the shared id and keyEvent. Equality therefore
     * compares just those three values.
     */
    data class Custom(
        override val id: String,
        override val keyEvent: String,
        val type: String
    ) : InAppMessage()
}
