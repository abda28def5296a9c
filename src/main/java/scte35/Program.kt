/*
 * Wraps a nullable SpliceTime.
 */
package scte35

data class Program(
    val spliceTime : SpliceTime?
)
