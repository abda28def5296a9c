/*
 * For every emitted page, ignores its number and calls setFetching(false) then clear() on the view
 * model.
 */
package app.records

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector for pager page selection.
 */
internal class PagerPageCollector(
    private val viewModel: RecordsViewModel
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        viewModel.setFetching(false)
        viewModel.clear()
    }
}
