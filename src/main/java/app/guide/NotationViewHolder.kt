/*
 * Item holder for one rating icon, where setIcon replaces the drawable in the binding's icon view.
 */
package app.guide

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.NotationItemBinding

class NotationViewHolder(private val binding: NotationItemBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun setIcon(@DrawableRes resId: Int) {
        binding.icon.setImageResource(resId)
    }
}
