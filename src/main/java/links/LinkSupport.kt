package links

/**
 * Names the link types of the app's link helper by their number.
 */
class LinkSupport private constructor() {

    fun buildLinkType(type: Int): String = "link_type_$type"

    companion object {
        val shared = LinkSupport()
    }
}
