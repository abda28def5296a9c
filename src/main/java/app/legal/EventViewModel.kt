package app.legal

import androidx.lifecycle.ViewModel
import app.faq.FaqHelper
import core.services.AuthentCallback

class EventViewModel : ViewModel() {

    /**
     * Keeps no state of its own and forwards both arguments unchanged.
     */
    fun report(state: FaqHelper.LoadingState?, content: String?) {
        AuthentCallback.get().sendEvent(state, content)
    }
    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(EventViewModel::class.java)
    }
}
