/*
 * Reads a Serializable Intent extra on any Android version.
 */
package app.util4

import android.content.Intent
import android.os.Build
import java.io.Serializable

@Suppress("DEPRECATION")
fun <T : Serializable> Intent.getSerializableExtraCompat(key: String, clazz: Class<T>): Serializable? {
	// On API 33+ the call checks the class. Older versions ignore clazz.
	return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
		getSerializableExtra(key, clazz)
	} else {
		getSerializableExtra(key)
	}
}
