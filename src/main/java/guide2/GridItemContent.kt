/*
 * Wraps a content lambda and an item list so each index yields content(index, item).
 */
package guide2

class GridItemContent(val content: (Int, Any) -> Any, val items: List<Any>): (Int) -> Any? {
    override fun invoke(index: Int) = content(index, items[index])
}
