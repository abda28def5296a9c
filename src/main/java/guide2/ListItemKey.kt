package guide2

class ListItemKey(val items: List<Any>): (Int) -> Any? {
    // Reads the item but provides no content type
    override fun invoke(index: Int): Any? {
        // The lookup still throws for an index outside items.
        items[index]
        return null
    }
}
