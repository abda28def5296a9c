package app.model

import java.io.File
import okio.BufferedSource
import okio.FileSystem
import okio.Path
import okio.buffer
import util.DrawableUtils

class FileSource(
    private var source: BufferedSource?, // nullable
    private var cacheDirectoryFactory: (() -> File)?,
    override val metadata: Metadata2?,
) : CloseableSource() {

    private var file: Path? = null

    val fileSystem: FileSystem
        get() = FileSystem.SYSTEM

    // Returns the buffered source, opening the backing file if none is held yet.
    @Synchronized
    override fun getSource(): BufferedSource {
        ensureOpen()
        source?.let { return it }
        return fileSystem.source(file!!).buffer().also { source = it }
    }

    private var closed: Boolean = false
    // Mutable flag to track whether this source is closed.

    @Synchronized
    override fun close() {
        closed = true // Mark this source as closed.
        source?.let { DrawableUtils.closeQuietly(it) }
        file?.let { fileSystem.delete(it) }
    }

    // Throws IllegalStateException if this source is closed.
    private fun ensureOpen() {
        check(!closed) { "closed" }
    }

}
