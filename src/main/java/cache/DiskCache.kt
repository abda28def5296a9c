package cache

import kotlinx.coroutines.CoroutineDispatcher
import okio.ByteString.Companion.encodeUtf8
import okio.FileSystem
import okio.Path

/**
 * Cache implementation that uses a least-recently-used algorithm on the file system.
 *
 * Cache entries are stored as files within a directory on the file system. The names of the files
 * are derived from the MD5 hash of their keys so they are unlikely to collide with a file that is
 * in the cache directory.
 *
 */
class DiskCache internal constructor(
    val maxSize: Long,
    val directory: Path,
    override val fileSystem: FileSystem,
    ioDispatcher: CoroutineDispatcher
) : Cache {

    /**
     * Each entry holds ENTRY_COUNT files, metadata at index 0 and data at index 1.
     */
    private val lruCache = DiskLruCache(
        fileSystem = fileSystem,
        directory = directory,
        ioDispatcher = ioDispatcher,
        maxSize = maxSize,
        appVersion = 1,
        valueCount = ENTRY_COUNT
    )

    /**
     * Any key becomes a 32-character lowercase hex name, so keys with slashes or other path
     * characters still map to one flat file name.
     */
    private fun hashKey(key: String) = key.encodeUtf8().md5().hex()

    override fun openSnapshot(key: String): Cache.Snapshot? {
        // Returns null when no entry exists for the hashed key.
        val snapshot = lruCache[hashKey(key)] ?: return null
        return Snapshot(snapshot)
    }

    override fun edit(key: String): Cache.Editor? {
        // A null editor from the underlying cache is passed straight to the caller.
        val editor = lruCache.edit(hashKey(key)) ?: return null
        return Editor(editor)
    }

    private class Snapshot(
        private val snapshot: DiskLruCache.Snapshot
    ) : Cache.Snapshot {

        override val metadata: Path get() = snapshot.file(ENTRY_METADATA)

        override val data: Path get() = snapshot.file(ENTRY_DATA)

        override fun edit(): Cache.Editor? {
            val editor = snapshot.edit() ?: return null
            return Editor(editor)
        }

        override fun close() = snapshot.close()
    }

    private class Editor(
        private val editor: DiskLruCache.Editor
    ) : Cache.Editor {

        override fun getMetadata() = editor.file(ENTRY_METADATA)

        override fun getData() = editor.file(ENTRY_DATA)

        override fun snapshot(): Cache.Snapshot? {
            val snapshot = editor.snapshot() ?: return null
            return Snapshot(snapshot)
        }

        override fun close() = editor.close()
    }

    companion object {
        /**
         * These indices select files within an entry. ENTRY_COUNT must stay one more than the
         * highest index.
         */
        private const val ENTRY_METADATA = 0
        private const val ENTRY_DATA = 1
        private const val ENTRY_COUNT = 2
    }

}
