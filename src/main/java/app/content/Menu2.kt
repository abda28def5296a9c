/*
 * A menu entry compared by value: equals and hashCode both use id and title, so equal menus always
 * hash alike.
 */
package app.content

class Menu2(
    val id: String,
    val title: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Menu2) {
            return false
        }

        if (id != other.id) {
            return false
        }
        if (title != other.title) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        // Combines the two field hashes with multiplier 31. toString prints the label Menu rather
        // than the class name.
        return 31 * id.hashCode() + title.hashCode()
    }

    override fun toString(): String {
        return "Menu(id=$id, title=$title)"
    }
}
