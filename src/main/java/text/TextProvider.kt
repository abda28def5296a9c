package text

import android.content.res.Resources
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Texts that take a call to the services: [launch] starts [block] on the main thread, named
 * [label]; it runs at once up to its first suspension and ends later, so what it writes is there
 * only once it has ended.
 */
object TextProvider {

    fun launch(resources: Resources, label: String, block: suspend () -> Unit): Job =
        CoroutineScope(Dispatchers.Main.immediate).launch(CoroutineName(label)) { block() }
}
