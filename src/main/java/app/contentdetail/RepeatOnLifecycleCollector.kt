package app.contentdetail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.product.Gen8ContentOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

// Loads once the fragment is started, then cancels the scope that launched the collection.
private suspend inline fun ContentFipFragment.collectFip(scope: CoroutineScope, options: Gen8ContentOptions, propId: String) {
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        loadFip(options, propId)
        // Reached only after loadFip returns; a stop mid-load restarts loadFip on the next start.
        scope.cancel()
    }
}
