/*
 * Forwards lifecycle events of a LifecycleOwner to a callback for as long as the calling
 * composable stays in composition.
 */
package app.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger("OnLifecycleEvent")

@Composable
fun OnLifecycleEvent(
  owner: LifecycleOwner = LocalLifecycleOwner.current,
  onEvent: (LifecycleOwner, Lifecycle.Event) -> Unit,
) {
  // Holding the latest onEvent lets a new lambda take effect on recomposition without
  // re-registering the observer.
  val state = rememberUpdatedState(onEvent)

  // Keyed on owner, so a different owner removes the old observer and registers a new one.
  DisposableEffect(owner) {
    val observer = LifecycleEventObserver { owner, event -> state.value.invoke(owner, event) }

    owner.lifecycle.addObserver(observer)

    onDispose { owner.lifecycle.removeObserver(observer) }
  }
}
