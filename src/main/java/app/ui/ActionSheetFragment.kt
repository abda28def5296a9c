/*
 * Base bottom sheet showing a title, an optional subtitle and rows of icon-and-label actions added
 * at runtime. The views are looked up in onViewCreated, so setTitle, setSubtitle and addAction
 * called before then quietly do nothing. Clicking a row marks the sheet as clicked before running
 * its listener, and when the fragment detaches the callback hears whether any row was clicked.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.core.view.children
import app.base.ResourceIdsGroupW
import app.base.ResourceIdsGroupY
import app.extension.setGone
import app.extension.setVisible
import app.ui.sheet.BottomSheetFragment
import org.slf4j.LoggerFactory

abstract class ActionSheetFragment(private var callback: ActionSheetCallback?) : BottomSheetFragment() {

    companion object {
        private val LOG = LoggerFactory.getLogger(ActionSheetFragment::class.java)
    }

    /**
     * Set by any row click and never cleared; read once in onDetach.
     */
    private var clicked = false
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var actionsContainer: LinearLayout? = null

    private fun dispatchClick(clickListener: View.OnClickListener, v: View) {
        clicked = true
        clickListener.onClick(v)
    }

    fun setSubtitle(subtitle: String) {
        subtitleView?.text = subtitle
        subtitleView?.setVisible()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(ResourceIdsGroupY.actionSheet, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing listeners drops the rows' references to the caller-supplied click listeners
        // once the view is gone.
        actionsContainer?.children?.forEach {
            it.setOnClickListener(null)
        }
    }

    override fun onDetach() {
        super.onDetach()
        callback?.onDismissed(clicked)
        // Nulling the callback means a later detach of this instance reports nothing.
        callback = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView = view.findViewById(ResourceIdsGroupW.sheetTitle)
        subtitleView = view.findViewById(ResourceIdsGroupW.sheetSubtitle)
        actionsContainer = view.findViewById(ResourceIdsGroupW.sheetActions)
    }

    fun setTitle(title: String) {
        titleView?.text = title
    }

    fun addAction(icon: Int, label: String, onClickListener: View.OnClickListener, @DimenRes iconPadding: Int) {
        val container = actionsContainer
        if (container != null) {
            val action = LayoutInflater.from(context).inflate(ResourceIdsGroupY.actionSheetItem, container, false)
            val iconView = action.findViewById<ImageView>(ResourceIdsGroupW.actionIcon)!!
            // The dimension is truncated to whole pixels, so 12.5px of padding becomes 12 on each
            // side.
            val padding = resources.getDimension(iconPadding).toInt()
            iconView.setPadding(padding, padding, padding, padding)

            val titleView2: TextView = action.findViewById<TextView>(ResourceIdsGroupW.actionLabel)!!

            // Any positive value is used as a drawable resource; 0 or less hides the icon.
            if (icon > 0) {
                iconView.setVisible()
                iconView.setImageResource(icon)
            } else {
                iconView.setGone()
            }
            titleView2.text = label
            action.setOnClickListener { v -> dispatchClick(onClickListener, v) }
            // Rows are appended, so actions appear in the order addAction is called.
            container.addView(action)
        }
    }
}
