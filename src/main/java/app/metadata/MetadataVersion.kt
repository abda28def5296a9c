/*
 * Represents a metadata version as a list of integer components, with 1.0.7 as current, an empty
 * instance, and stream reading.
 */
package app.metadata

import version.BaseVersion
import java.io.DataInputStream
import java.io.InputStream

public class MetadataVersion(vararg numbers: Int) : BaseVersion(*numbers) {

    public companion object {

        @JvmField
        public val current: MetadataVersion = MetadataVersion(1, 0, 7)

        @JvmField
        public val empty: MetadataVersion = MetadataVersion()

        // Reads a count followed by that many version components.
        public fun read(stream: InputStream): MetadataVersion {
            val data = DataInputStream(stream)
            // Reads big-endian ints. A count of 3 followed by 1, 0 and 7 gives current, and a
            // count of zero or less gives no components.
            val numbers = (1..data.readInt()).map { data.readInt() }.toIntArray()
            return MetadataVersion(*numbers)
        }
    }

    public val isCompatibleWithCurrent: Boolean get() = isAtLeast(current)
}
