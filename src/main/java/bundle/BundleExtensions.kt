/*
 * Adds Bundle helpers: puts that skip null values, a recursive conversion to JSONObject, and a
 * view of a Bundle's String values as a map.
 */
package bundle

import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each put*IfNotNull writes only a non-null value, so a null argument leaves any existing entry
 * for the key unchanged rather than removing it.
 */
fun Bundle.putBooleanIfNotNull(key : String, b : Boolean?)
{
    b?.let { putBoolean(key, b) }
}

fun Bundle.putDoubleIfNotNull(key : String, d : Double?)
{
    d?.let { putDouble(key, d) }
}

fun Bundle.putIntIfNotNull(key: String, value: Int?)
{
    value?.let { putInt(key, value) }
}

fun Bundle.putLongIfNotNull(key : String, l : Long?)
{
    l?.let { putLong(key, l) }
}

fun Bundle.putBundleIfNotNull(key : String, bundle : Bundle?)
{
    bundle?.let { putBundle(key, bundle) }
}

fun Bundle.putIntegerArrayListIfNotNull(key : String, integerArrayList : ArrayList<Int>?)
{
    integerArrayList?.let { putIntegerArrayList(key, integerArrayList) }
}

fun Bundle.putStringIfNotNull(key : String, string : String?)
{
    string?.let { putString(key, string) }
}

fun Bundle.putStringArrayListIfNotNull(key: String, stringArrayList : ArrayList<String>?)
{
    stringArrayList?.let { putStringArrayList(key, stringArrayList) }
}

fun Bundle.toJson(): JSONObject {
    val json = JSONObject()
    // Keys whose value is null are skipped, so they are absent from the result.
    for (key in keySet().filter { get(it) != null }) {
        json.put(key, (get(key)?.let {
            // Nested Bundles convert recursively, Maps and Lists go through the JSONObject and
            // JSONArray constructors, and other values are stored as get returned them.
            when (it) {
                is Bundle ->
                    it.toJson()
                is Map<*, *> ->
                    JSONObject(it)
                is List<*> ->
                    JSONArray(it)
                else ->
                    // arrays are converted by wrapping them in an object and reading them back
                    if (it::class.java.isArray)
                        JSONObject(
                            hashMapOf("k" to it)
                        ).getJSONArray("k")
                    else
                        it
            }
        } ))
    }
    return json
}

/**
 * Builds a new HashMap on each access and keeps only the keys whose getString result is non-null.
 */
val Bundle.stringMap : Map<String, String>
    get() = hashMapOf<String, String>().apply {
        for (key in keySet()) {
            getString(key)?.let {
                this[key] = it
            } ?: continue
        }
    }
