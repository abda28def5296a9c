/*
 * Reads a version header from the stream and parses the package proto with registered extensions
 * only if that version is compatible. Otherwise it yields null. The stream is closed afterwards.
 */
package app.metadata

import proto.ProtoExtensionRegistry
import java.io.InputStream
import model.PackageProto

public fun InputStream.readMetadata(): Pair<PackageProto?, MetadataVersion> = use { input ->
    val version = MetadataVersion.read(input)
    val metadata = version.takeIf { it.isCompatibleWithCurrent }?.let {
        val builder = ProtoExtensionRegistry.create()
        ConsentsUiState.registerExtensions(builder)
        PackageProto.parse(input, builder)
    }
    metadata to version
}
