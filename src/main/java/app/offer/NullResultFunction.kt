/*
 * A one-parameter function that ignores its argument and always returns null.
 */
package app.offer

class NullResultFunction<P : Any, R> : (P) -> R? {
    override fun invoke(p1: P): R? = null
}
