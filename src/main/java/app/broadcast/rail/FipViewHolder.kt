/*
 * Base holder for rail items; each subclass must implement release().
 */
package app.broadcast.rail

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class FipViewHolder(fipView: View) : RecyclerView.ViewHolder(fipView) {
    abstract fun release()
}
