/*
 * Forwards a report state and its content text to the more-info service of the shared core
 * instance, keeping no state itself.
 */
package app.legal

import androidx.lifecycle.ViewModel
import api.FaqHelper
import core.sfr.DalreraCoreSfr

class EventViewModel : ViewModel() {

    fun report(state: FaqHelper.Report?, content: String?) {
        DalreraCoreSfr.getInstance().moreInfoService.sendReport(state, content)
    }
    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(EventViewModel::class.java)
    }
}
