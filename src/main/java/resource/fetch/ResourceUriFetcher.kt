/*
 * Loads an android.resource URI whose first path segment is a numeric resource id, from this app
 * or from the installed package named by the authority. The fetch finds the resource's file path
 * and derives a MIME type from it. XML resources are loaded as drawables, with vectors rasterized
 * to a bitmap. Anything else is opened as a buffered raw stream wrapped in a ResourceResult.
 * ResourceFactory creates a fetcher only for URIs with the android.resource scheme.
 */
package resource.fetch

import android.content.ContentResolver
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.util.TypedValue
import android.webkit.MimeTypeMap
import app.model.DataSource2
import app.model.ResourceKey
import app.model.toCloseableSource
import callback.AuthentCallback
import request.RequestContext
import stream.buffer
import stream.source
import util.Bitmaps
import util.DrawableLoader
import util.getMimeTypeFromPath
import util.isVector

class ResourceUriFetcher(
    private val uri: Uri,
    private val options: RequestContext,
) : Fetcher {

    override suspend fun fetch(): ImageResult {
        val authority = uri.authority?.takeIf { it.isNotBlank() } ?: throwInvalidUri(uri)
        val resId = uri.pathSegments.firstOrNull()?.toIntOrNull() ?: throwInvalidUri(uri)

        val context = options.context
        val resources = if (authority == context.packageName) {
            context.resources
        } else {
            // Resources of another package come from the package manager, which throws if that
            // package is not installed.
            context.packageManager.getResourcesForApplication(authority)
        }

        // Look up the resource's file path to derive its MIME type.
        val value = TypedValue()
        resources.getValue(resId, value, true)
        // Keeps the text from the last slash on, so res/drawable/icon.png becomes /icon.png, and
        // that name is what getMimeTypeFromPath maps.
        val path: String = value.string.subSequence(
            startIndex = value.string.lastIndexOf('/'),
            endIndex = value.string.length,
        ).toString()
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromPath(path)

        // XML resources are loaded as drawables, everything else is read as a raw stream.
        val result = if (mimeType == "text/xml") {
            // Load the drawable from the target package.
            val drawable = if (authority == context.packageName) {
                DrawableLoader.getDrawable(context, resId)
            } else {
                DrawableLoader.getXmlDrawable(context, resources, resId)
            }
            val isVector = drawable.isVector()

            // Rasterize vector drawables into a bitmap.
            val finalDrawable = if (isVector) {
                // The bitmap is drawn at the requested size, scale, dynamic range and config,
                // which is why the result is marked sampled exactly when the drawable was a
                // vector.
                val bitmap = Bitmaps.toBitmap(
                    drawable = drawable,
                    size = options.size,
                    scale = options.scale,
                    dynamicRangeUsage = options.dynamicRangeUsage,
                    config = options.config,
                )
                BitmapDrawable(context.resources, bitmap)
            } else {
                drawable
            }

            DrawableResult(
                drawable = finalDrawable,
                isSampled = isVector,
                dataSource = DataSource2.DISK,
            )
        } else {
            // Open an input source for the resource.
            val typedValue = TypedValue()
            // openRawResource fills typedValue, so density can be read only after this call; it
            // goes into the ResourceKey alongside the authority and id.
            val source = resources.openRawResource(resId, typedValue).source().buffer()
            val density = typedValue.density

            // Return the image as a `ResourceResult` instead of a `DrawableResult`.
            ResourceResult(
                source = source.toCloseableSource(
                    context = context,
                    key = ResourceKey(authority, resId, density),
                ),
                mimeType = mimeType,
                dataSource = DataSource2.DISK,
            )
        }

        return result
    }

    companion object

    class ResourceFactory : Fetcher.Factory<Uri> {
        private fun isResourceUri(data: Uri) = data.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE

        override fun create(data: Uri, options: RequestContext, callback: AuthentCallback): Fetcher? {
            // Any other scheme returns null, declining the URI without throwing.
            if (!isResourceUri(data)) return null
            return ResourceUriFetcher(data, options)
        }
    }
}

/**
 * Returning Nothing lets this call stand on the right of the elvis operators in fetch.
 */
private fun throwInvalidUri(uri: Uri): Nothing {
    throw IllegalStateException("Invalid android.resource URI: $uri")
}
