/*
 * Wraps a view model as a no-argument callback that calls consumeBannerAction each time it is
 * invoked.
 */
package app.welbevia.compose

internal class BannerCloseAction(private val viewModel: InAppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.consumeBannerAction()
    }
}
