/*
 * Groups a byte iterator, the current byte and a consumed-bit count that Scte35Reader calls
 * receive.
 */
package scte35

data class Scte35ByteArray(
    val iterator: ByteIterator,
    var currentByte: Byte,
    var consumedBits: Int
)
