/*
 * Shows a notation as a horizontal list, inflating its binding into itself once at construction.
 */
package com.welvelia.android.gen8.core.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.browse.NotationProvider
import app.guide.NotationAdapter
import app.ui.binding.FipStarsNotationBinding

class FipStarsNotationView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val binding: FipStarsNotationBinding = FipStarsNotationBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Each call installs a new layout manager and a new adapter built from the type and value, so
     * calling it again rebuilds the list instead of updating it.
     */
    fun showNotation(notation: Float, notationType: NotationProvider) {
        binding.recyclerView.layoutManager = LinearLayoutManager(binding.recyclerView.context, RecyclerView.HORIZONTAL, false)
        binding.recyclerView.adapter = NotationAdapter(notationType, notation)
    }
}
