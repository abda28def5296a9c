/*
 * An abstract id-and-title base; Category and Link add nothing beyond it.
 */
package app.content

abstract class TitledItem(val id: String, val title: String) {

    class Category(id: String, title: String) : TitledItem(id, title)

    class Link(id: String, title: String) : TitledItem(id, title)
}
