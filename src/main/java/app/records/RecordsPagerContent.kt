package app.records

import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.FragmentActivity
import app.base.ResourceIds
import app.dashboard.RecordUpdateDialog
import app.recordaction.ui.RecordActionBottomDialog
import app.theme3.Spacing
import ci.RecordProgramAction
import com.dalrera.android.tv.record.model.Record
import com.welvelia.android.gen8.core.app.record.dto.UpdateRecordDto
import com.welvelia.android.gen8.sfr.R
import gen8.compose.custom.LoadingIndicator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import listener.RecordActionBottomDialogListener

/**
 * The two tabs of the records screen: the recorded records, then the scheduled ones.
 */
@Composable
internal fun TabLabelContent(pagerState: PagerState, coroutineScope: CoroutineScope) {
    Tab(
        selected = pagerState.currentPage == 0,
        onClick = { coroutineScope.launch { PagerScrollToFirstPage(pagerState) } },
        text = { Text(stringResource(R.string.records_tab_recorded)) }
    )
    Tab(
        selected = pagerState.currentPage == 1,
        onClick = { coroutineScope.launch { PagerScrollToSecondPage(pagerState) } },
        text = { Text(stringResource(R.string.records_tab_scheduled)) }
    )
}

/**
 * One page of the records pager: the records of its tab in a grid of one column, or two from the
 * tablet width on; the spinner or the empty message while the tab has none.
 */
@Composable
internal fun PagerContent(
    isLoading: Boolean,
    vm: RecordsViewModel,
    terminated: State<List<Record>>,
    pending: State<List<Record>>,
    pagerState: PagerState,
    onRecordClick: (Record) -> Unit,
    context: Context,
    sizeClass: State<Int>,
    showDeleteDialog: MutableState<Boolean>,
    page: Int = pagerState.currentPage,
) {
    val records = if (page == 0) terminated.value else pending.value
    if (records.isEmpty()) {
        if (isLoading) LoadingIndicator() else noRecordView(ResourceIds.recordsEmptyMessage)
        return
    }
    @Suppress("UNCHECKED_CAST")
    LazyVerticalGrid(
        columns = GridCells.Fixed(sizeClass.value),
        modifier = Modifier.fillMaxSize(),
        content = GridContentLambda(records, vm, onRecordClick, context, showDeleteDialog) as LazyGridScope.() -> Unit
    )
}

/**
 * The items of a records grid (called by GridContentLambda). In selection mode each record shows
 * its selection toggle; otherwise its remove button selects it alone and asks to confirm, and a
 * record still to come opens its actions sheet.
 */
internal object RecordsGridContent {

    @JvmStatic
    fun buildItems(
        records: List<Record>,
        vm: RecordsViewModel,
        onItemClick: (Record) -> Unit,
        context: Context,
        deleteDialog: MutableState<Boolean>,
        scope: LazyGridScope,
    ): Any {
        scope.items(records, key = { it.recordingId }) { record ->
            recordView(
                modifier = Modifier.padding(Spacing.smallGap),
                record = record,
                channel = vm.getChannel(record),
                canDeleteFlow = remember(record) { vm.observeActionState(record) },
                onRecordClick = { action -> if (action == RecordProgramAction.WATCH) onItemClick(record) else showActions(context, vm, record) },
                onRecordActionsClick = { action ->
                    if (action == RecordProgramAction.DELETE) {
                        vm.clear()
                        vm.add(record)
                        deleteDialog.value = true
                    }
                },
                isSelectable = !vm.isFetching,
                isWatchEnabled = vm.isFetching,
                isRecordingActionEnabled = vm.isItemSelected(record),
                onDeleteSelected = { selected -> if (selected) vm.add(record) else vm.remove(record) },
            )
        }
        return Unit
    }

    /**
     * The actions sheet of a record still to come: it stops or deletes the recording, or changes its
     * margins (RecordUpdateDialog).
     */
    private fun showActions(context: Context, vm: RecordsViewModel, record: Record) {
        val fragments = (context as? FragmentActivity)?.supportFragmentManager ?: return
        RecordActionBottomDialog.newInstance(record, object : RecordActionBottomDialogListener {
            override fun onActionSelected(action: RecordProgramAction) {
                when (action) {
                    RecordProgramAction.DELETE -> vm.delete(context, record)
                    RecordProgramAction.STOP -> vm.deleteFromServer(record)
                    RecordProgramAction.UPDATE -> RecordUpdateDialog.newInstance(UpdateRecordDto.fromRecord(record)).show(fragments, "ft_record_update")
                    else -> Unit
                }
            }

            override fun onDismissed(clicked: Boolean) = Unit
        }, false).show(fragments, "ft_record_actions")
    }
}
