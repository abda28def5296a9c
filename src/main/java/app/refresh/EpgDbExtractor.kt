/*
 * Stores a downloaded database archive and extracts its sqlite file into the app's files
 * directory. saveDatabase runs on the IO dispatcher, streams the response body into epgDb.zip,
 * calls unzipSqlite on it, deletes the archive and returns the extracted path or null. unzipSqlite
 * scans the entries, rejects any sqlite-named entry whose resolved path would fall outside the
 * target directory, and copies the first matching non-directory entry through copyStream. Failures
 * are reported through AnalyticsLogger with the listener instead of being thrown to saveDatabase's
 * caller.
 */
package app.refresh

import android.content.Context
import app.config2.ReportListener
import app.diagnostics.AnalyticsLogger
import app.theme2.StyleIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

object EpgDbExtractor {
    private val LOG = org.slf4j.LoggerFactory.getLogger(EpgDbExtractor::class.java)
    /**
     * Deletes the file at the path if it is present. The result of delete is ignored, so a file
     * that cannot be removed stays without notice.
     */
    private fun deleteIfExists(oldOutputFilePath: String?) {
        val zipFile = File(oldOutputFilePath)
        if (zipFile.exists()) {
            zipFile.delete()
        }
    }

    /**
     * Compares canonical paths, which resolve '..' segments, so an entry named '../x.sqlite' under
     * /data/files becomes /data/x.sqlite and fails the prefix test.
     */
    private fun isInsideDirectory(baseDirectory: File, target: File): Boolean {
        val basePath = baseDirectory.canonicalPath
        // Appending the separator stops a sibling such as /data/files2 from matching the base
        // /data/files through a plain string prefix.
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return target.canonicalPath.startsWith(prefix)
    }

    /**
     * Copies the stream to the destination path in 1024-byte chunks until read returns -1. It
     * overwrites any existing file and closes only the output, leaving the input stream to the
     * caller.
     */
    private fun copyStream(inputStream: InputStream, sqliteDestFile: String) {
        val out = BufferedOutputStream(FileOutputStream(sqliteDestFile))
        try {
        val buffer = ByteArray(1024)
        var len: Int
        while (true) {
            len = inputStream.read(buffer)
            if (len == -1) {
                break
            }
            out.write(buffer, 0, len)
        }
        } finally {
            out.close()
        }
    }

    /**
     * Returns the path of the first non-directory entry whose name contains 'sqlite', after
     * copying it under destDirectory, or an empty string when there is no such entry. It throws
     * IOException as soon as a matching entry resolves outside destDirectory, even if a usable
     * entry comes later.
     */
    @Throws(IOException::class)
    fun unzipSqlite(zipFilePath: String, destDirectory: String): String {
        val file = File(destDirectory)

        /* Make the new directory */
        if (!file.exists()) {
            // Creates only the last path component, and the result of mkdir is not checked.
            file.mkdir()
        }

        /* Open the Zip file */
        val inputStream = ZipFile(zipFilePath)
        try {
        val entries = inputStream.entries()
        while (entries.hasMoreElements()) {
            val zipEntry = entries.nextElement() as ZipEntry
            val filename = zipEntry.name
            // This is a case-sensitive substring test on the full entry name, so 'db/epg.sqlite'
            // and 'sqlite-journal' both qualify, while 'EPG.SQLITE' does not.
            if (filename.contains("sqlite")) {
                // Subdirectories in the entry name are not created here, so FileOutputStream fails
                // with FileNotFoundException unless they already exist.
                val filename1 = destDirectory + File.separator + zipEntry.name
                if (!isInsideDirectory(File(destDirectory + File.separator), File(filename1))) {
                    throw IOException("Zip entry is outside of the target directory: " + zipEntry.name)
                }
                val inputStream1 = inputStream.getInputStream(zipEntry)

                // A directory entry: remove what is at its path and close its stream.
                if (zipEntry.isDirectory) {
                    deleteIfExists(filename1)
                    try {
                        inputStream1.close()
                    } catch (e: IOException) {
                    }
                } else {
                    // Create the file and copy the files.
                    copyStream(inputStream1!!, filename1)
                    // Extraction stops at the first file written, so later matching entries are
                    // never read.
                    return filename1
                }
            }
        }
        return ""
        } finally {
            // The finally block closes the ZipFile after the early return and after the path-check
            // exception as well.
            inputStream.close()
        }
    }

    /**
     * Writes the response body to a temporary epgDb.zip file in the files directory,
     * extracts its sqlite entry there and returns the path of the extracted file.
     */
    suspend fun saveDatabase(context: Context, body: ResponseBody, listener: ReportListener): String? = withContext(Dispatchers.IO) {
        val startTime = System.currentTimeMillis()
        var outFileName: String? = null

        runCatching {
            // The archive and the extracted sqlite file both land in filesDir, which is the same
            // directory later passed to unzipSqlite.
            val pathToFile = context.filesDir.toString() + File.separator + "epgDb.zip"
            val zipFile = File(pathToFile)
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null
            try {
                val fileReader = ByteArray(4096)
                var fileSizeDownloaded: Long = 0
                inputStream = body.byteStream()
                outputStream = FileOutputStream(zipFile)
                while (true) {
                    val read = inputStream.read(fileReader)
                    if (read == -1)
                        break
                    outputStream.write(fileReader, 0, read)
                    fileSizeDownloaded += read.toLong()
                }
                outputStream.flush()
                // An IOException from extraction, including the outside-directory rejection, is
                // logged here and becomes a null result. The method then goes on to delete the
                // archive.
                outFileName = try {
                    unzipSqlite(zipFile.path, context.filesDir.path)
                } catch (e: IOException) {
                    AnalyticsLogger.logError(
                        listener,
                        context.getString(StyleIds.saveDatabaseError),
                        exception = e
                    )
                    null
                }

                deleteIfExists(pathToFile)
            } catch (e: Exception) {
                deleteIfExists(pathToFile)
                throw e
            } finally {
                // Both streams are closed inside one try, so an exception while closing the input
                // skips closing the output.
                try {
                    inputStream?.close()
                    outputStream?.close()
                } catch (e: Exception) {
                }
            }
        }.onFailure { e ->
            AnalyticsLogger.logError(
                listener,
                context.getString(StyleIds.saveDatabaseError),
                exception = e
            )
        }
        // Holds the extracted path, null when saving or extraction failed, or an empty string when
        // the archive had no matching file.
        return@withContext outFileName
    }
}
