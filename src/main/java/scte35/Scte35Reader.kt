/*
 * Reads big-endian fields from a Scte35ByteArray, either bit by bit or as whole bytes, and
 * advances its shared consumedBits counter and currentByte cache. Bit readers fetch a new byte
 * from the iterator only when consumedBits sits on a byte boundary, and they take bits from the
 * most significant end first. Byte readers require that boundary and throw Scte35ParseException
 * when it isn't met. Callers must therefore read bit fields in groups that add up to whole bytes
 * before switching to byte reads. The Scte35Reader object forwards to these extensions for callers
 * that pass the array explicitly.
 */
package scte35

import app.scte35.Scte35Parser.Scte35ParseException

private val LOG = org.slf4j.LoggerFactory.getLogger(Scte35ByteArray::class.java)

// is bit set
fun Scte35ByteArray.readBit(): Int {
    // The offset within the current byte comes from consumedBits, so a new byte is pulled only at
    // offsets 0, 8, 16 and so on. At every other offset the byte cached in currentByte is reused.
    val bitInByte = consumedBits % 8
    if (bitInByte == 0) {
        currentByte = iterator.nextByte()
    }
    // Bit offset 0 is the top bit of the byte. For currentByte 0xA0 (1010 0000) at bitInByte 2,
    // the mask is 0x20 and the result is 1; at bitInByte 1 the mask is 0 and the result is 0.
    val mask = (1 shl (7 - bitInByte)) and (currentByte.toInt() and 0xff)
    consumedBits++
    return if (mask > 0) 1 else 0
}

// nBits <= 32
fun Scte35ByteArray.readBits(nBits : Int): Int {
    if (nBits <= 0 || nBits > 32) {
        throw Scte35ParseException("SCTE35ByteArray", "getBits(...) - Requested nBits not in 1 .. 32")
    }

    var ret = 0
    // Bits are shifted in from the right, so the first bit read ends up highest: reading 1, 0, 1
    // gives 5. With nBits 32, a leading 1 lands in the sign bit and the Int is negative.
    for (i in 1..nBits) {
        ret = ret shl 1
        val bit: Int = readBit()
        ret = ret or bit
    }
    return ret
}
// nBits <= 64
fun Scte35ByteArray.readBitsAsLong(nBits : Int): Long {
    if (nBits <= 0 || nBits > 64) {
        throw Scte35ParseException("SCTE35ByteArray", "getBitsAsLong(...) - Requested nBits not in 1 .. 64")
    }

    var ret: Long = 0
    for (i in 1..nBits) {
        ret = ret shl 1
        val bit: Int = readBit()
        ret = ret or bit.toLong()
    }
    return ret
}
fun Scte35ByteArray.readBoolean(): Boolean {
    return readBit() == 1
}
fun Scte35ByteArray.readByte(): Byte {
    if (consumedBits % 8 != 0) {
        throw Scte35ParseException("SCTE35ByteArray", "getByte() - Previous byte not fully consumed")
    }
    currentByte = iterator.nextByte()
    consumedBits += 8
    return currentByte
}
fun Scte35ByteArray.readUnsignedByte(): Int {
    val b = readByte()
    return b.toInt() and 0xff
}

// nBytes <= 4
fun Scte35ByteArray.readBytes(nBytes : Int): Int {
    if (nBytes <= 0 || nBytes > 4) {
        throw Scte35ParseException("SCTE35ByteArray", "getBytes(...) - Requested nBytes not in 1 .. 4")
    }
    if (consumedBits % 8 != 0) {
        throw Scte35ParseException("SCTE35ByteArray", "getBytes(...) - Previous byte not fully consumed")
    }

    var ret = 0
    for (i in 1..nBytes) {
        currentByte = iterator.nextByte()
        consumedBits += 8
        ret = ret shl 8
        // Masking to 0..255 keeps a byte such as 0xFF from sign-extending over the bits already
        // collected. Bytes 0x01 then 0x02 give 0x0102, which is 258.
        val byteAsInt: Int = currentByte.toInt() and 0xff
        ret = ret or byteAsInt
    }
    return ret
}
// nBytes <= 8
fun Scte35ByteArray.readBytesAsLong(nBytes : Int): Long {
    if (nBytes <= 0 || nBytes > 8) {
        throw Scte35ParseException("SCTE35ByteArray", "getBytesAsLong(...) - Requested nBytes not in 1 .. 8")
    }
    if (consumedBits % 8 != 0) {
        throw Scte35ParseException("SCTE35ByteArray", "getBytesAsLong(...) - Previous byte not fully consumed")
    }

    var ret: Long = 0
    for (i in 1..nBytes) {
        currentByte = iterator.nextByte()
        consumedBits += 8
        ret = ret shl 8
        val byteAsInt: Int = currentByte.toInt() and 0xff
        ret = ret or byteAsInt.toLong()
    }
    return ret
}
fun Scte35ByteArray.readString(nBytes : Int): String {
    if (nBytes <= 0) {
        throw Scte35ParseException("SCTE35ByteArray", "getString(...) - Requested nBytes is null or negative")
    }
    if (consumedBits % 8 != 0) {
        throw Scte35ParseException("SCTE35ByteArray", "getString(...) - Previous byte not fully consumed")
    }

    val sb = StringBuilder(nBytes)
    // Each byte becomes the char with the same code, 0..255, with no charset decoding, so the
    // result has exactly nBytes chars.
    for (i in 1..nBytes) {
        val b: Int = readUnsignedByte()
        sb.append(b.toChar())
    }
    return sb.toString()
}

/** The readers above, called as Scte35Reader.readX(array, ...) by the descriptor and command parsers. */
object Scte35Reader {
    fun readBit(a: Scte35ByteArray) = a.readBit()
    fun readBits(a: Scte35ByteArray, nBits: Int) = a.readBits(nBits)
    fun readBitsAsLong(a: Scte35ByteArray, nBits: Int) = a.readBitsAsLong(nBits)
    fun readBoolean(a: Scte35ByteArray) = a.readBoolean()
    fun readByte(a: Scte35ByteArray) = a.readByte()
    fun readUnsignedByte(a: Scte35ByteArray) = a.readUnsignedByte()
    fun readBytes(a: Scte35ByteArray, nBytes: Int) = a.readBytes(nBytes)
    fun readBytesAsLong(a: Scte35ByteArray, nBytes: Int) = a.readBytesAsLong(nBytes)
    fun readString(a: Scte35ByteArray, nBytes: Int) = a.readString(nBytes)
}
