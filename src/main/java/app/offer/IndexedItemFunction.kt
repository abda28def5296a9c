/*
 * Maps an index to the transformed item at that list position.
 */
package app.offer

class IndexedItemFunction<T>(
    private val transform: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = transform(items[index])
}
