// Stand-in for androidx.compose.ui.viewinterop.AndroidViewBinding (compose ui-viewbinding), which
// Maven Central does not serve here: shows the root view of a view binding, inflated by [factory]
// in the composable's context (an activity's inflater, so the layout's fragments are added), and
// runs [update] on it after each composition.
package androidx.compose.ui.viewinterop

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.viewbinding.ViewBinding

@Composable
fun <T : ViewBinding> AndroidViewBinding(
    factory: (inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean) -> T,
    modifier: Modifier = Modifier,
    update: T.() -> Unit = {},
) {
    val holder = remember { arrayOfNulls<ViewBinding>(1) }
    AndroidView(
        factory = { context ->
            val parent = FrameLayout(context)
            @Suppress("UNCHECKED_CAST")
            factory(LayoutInflater.from(context), parent, false).also { holder[0] = it }.root
        },
        modifier = modifier,
        update = {
            @Suppress("UNCHECKED_CAST")
            (holder[0] as T?)?.update()
        },
    )
}
