/*
 * Subclasses supply a buffered okio source and optional metadata, and closing the object releases
 * them.
 */
package app.model

import java.io.Closeable
import okio.BufferedSource

sealed class CloseableSource : Closeable {
    public abstract val metadata: Metadata2?

    public abstract class Metadata2 {

    }

    public abstract fun getSource(): BufferedSource

}
