/*
 * Shows an availability label and passes taps on its button to the listener given to setListener.
 * The click handler is attached once in init and reads the listener field on each tap, so the
 * listener can be set before or after bind.
 */
package pelvalia

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.FooterBinding
import org.slf4j.LoggerFactory

/**
 * ViewHolder for the actions section of the record details screen
 *
 * Displays:
 * - the availability label
 * - an action button
 */
class ActionsViewHolder(private val binding: FooterBinding) : RecyclerView.ViewHolder(binding.root) {

    companion object {
        private val LOG = LoggerFactory.getLogger(ActionsViewHolder::class.java)
    }

    data class Data(
        val availabilityLabel: String
    )

    interface ActionsListener {
        fun onActionClick()
    }

    private var data: Data? = null

    private var listener: ActionsListener? = null

    init {
        binding.actionButton.setOnClickListener {
            // No tap is forwarded while no listener has been set.
            listener?.onActionClick()
        }
    }

    fun bind(data: Data) {
        this.data = data
        binding.messageText.text = data.availabilityLabel
    }

    fun setListener(listener: ActionsListener) {
        this.listener = listener
    }
}
