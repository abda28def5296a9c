/*
 * Shows help text from a string array resource as alternating title and item text views inside a
 * container. Callers build the arguments with newArguments. onViewCreated gets the array id
 * through readArguments, then fillHelpViews binds the strings in pairs to the existing children,
 * hiding extra children or appending new title/item pairs through addHelpViews. When no array id
 * is found, the fragment removes itself.
 */
package com.dalrera.android.services.account.ui.fragment

import org.slf4j.LoggerFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import android.widget.TextView
import androidx.annotation.ArrayRes
import androidx.fragment.app.Fragment
import g0.R

open class LoginHelpFragment : Fragment() {

    companion object {

        private val LOGGER = LoggerFactory.getLogger(LoginHelpFragment::class.java)

        /**
         * The array id goes under the key that readArguments reads; getInt on a missing key
         * returns 0, which onViewCreated treats as nothing to show.
         */
        fun newArguments(title: String, @ArrayRes helpContent: Int): Bundle = Bundle().apply {
            putInt("lhf_kbi_atr", helpContent)
            putString("title", title)
        }

        /**
         * Inflates without attaching, then appends the title and then the item, so the new pair is
         * always the last two children, which fillHelpViews reads as childCount - 2 and childCount
         * - 1.
         */
        private fun addHelpViews(inflater: LayoutInflater, parent: ViewGroup) {
            val titleView = inflater.inflate(R.layout.login_help_title, parent, false) as TextView
            parent.addView(titleView)
            val dataView = inflater.inflate(R.layout.login_help_item, parent, false) as TextView
            parent.addView(dataView)
        }

        // Binds the texts pairwise (title, item) to the child views, hiding surplus
        // children or inflating new pairs when there are more texts than views.
        private fun fillHelpViews(inflater: LayoutInflater, parent: ViewGroup, vararg dataArray: CharSequence?) {
            // An empty array or a null first entry leaves the container untouched.
            if (dataArray.isEmpty() || dataArray[0] == null) {
                return
            }
            val childCount = parent.childCount
            val textCount = dataArray.size
            // Example: 4 children and 2 texts binds children 0 and 1 and hides children 2 and 3.
            if (childCount - textCount >= 0) {
                var i = 0
                while (i < textCount - 1) {
                    bindText(parent.getChildAt(i) as TextView, dataArray[i])
                    bindText(parent.getChildAt(i + 1) as TextView, dataArray[i + 1])
                    i += 2
                }
                for (j in textCount until childCount) {
                    parent.getChildAt(j).visibility = View.GONE
                }
            } else {
                var i = 0
                while (i < childCount - 1) {
                    bindText(parent.getChildAt(i) as TextView, dataArray[i])
                    bindText(parent.getChildAt(i + 1) as TextView, dataArray[i + 1])
                    i += 2
                }
                // Example: 2 children and 6 texts binds children 0 and 1, then inflates two pairs,
                // which get texts 2-3 and 4-5.
                i = childCount
                while (i < textCount - 1) {
                    addHelpViews(inflater, parent)
                    val childCountBis = parent.childCount
                    bindText(parent.getChildAt(childCountBis - 2) as TextView, dataArray[i])
                    bindText(parent.getChildAt(childCountBis - 1) as TextView, dataArray[i + 1])
                    i += 2
                }
            }
        }

        /**
         * A null entry hides its view and keeps the old text; a non-null entry also makes visible
         * a view that an earlier call hid.
         */
        private fun bindText(textView: TextView, data: CharSequence?) {
            data?.let {
                textView.text = it
                textView.visibility = View.VISIBLE
            } ?: run {
                textView.visibility = View.GONE
            }
        }
    }

    @ArrayRes
    private var arrayTextRes: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.login_help_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments(arguments)
        // 0 means there were no arguments or no array id; removal is only attempted while the
        // fragment is added to a manager.
        if (arrayTextRes != 0) {
            fillHelpViews(layoutInflater, ViewCompat.requireViewById<ViewGroup>(view, R.id.account_login_help_layout), *resources.getStringArray(arrayTextRes))
        } else if (isAdded) {
            parentFragmentManager.beginTransaction().remove(this).commit()
        }
    }

    /**
     * Open so subclasses can read more arguments; a null bundle leaves arrayTextRes at its current
     * value.
     */
    open fun readArguments(arguments: Bundle?) {
        arguments?.let {
            arrayTextRes = it.getInt("lhf_kbi_atr")
        }
    }
}
