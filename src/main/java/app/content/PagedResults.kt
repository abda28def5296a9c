/*
 * One page of results with its page number, page size and count; it is covariant in T.
 */
package app.content

data class PagedResults<out T>(
    val page: Int,
    val size: Int,
    val count: Int,
    val results: List<T>
)
