package resources

/**
 * Table of the app's hidden strings, read by slot (SDK ids, keys, the tuning URL, labels).
 *
 * The hidden values are not part of this build and none is decoded (see app.crypto2.CipherBase):
 * every slot reads as "" (not available). A job needing one of these values takes it at run time
 * from the app's own configuration.
 */
class StringCodec private constructor() {

    fun valueAt(index: Int): String = ""

    companion object {
        val instance: StringCodec = StringCodec()
    }
}
