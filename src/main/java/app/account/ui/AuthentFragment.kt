/*
 * Shows the authentication info screen with justified text items, a struck-through link and four
 * collapsible sections. onViewCreated looks up the views, keeps the link and the four section
 * headers in fields, and wires click handlers that live in the companion object and receive the
 * fragment explicitly. Tapping the link asks the host listener to open the label supplied by the
 * application's wifiService. Tapping a header flips its section group between visible and gone and
 * swaps the header's trailing arrow, and onDestroyView detaches those stored click listeners.
 */
package app.account.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import app.base.BaseApplication
import app.base.Drawables
import app.base.R
import authent.AuthentCallback
import app.core.AnalyticsEvents
import app.extension.setGone
import app.extension.setJustified
import app.extension.setStrikeThrough
import app.extension.setVisible
import app.settings3.TextLinkHelper
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class AuthentFragment : Fragment() {
    /**
     * Null when the host does not implement AuthentCallback or after onDetach; a link click then
     * still records analytics but opens nothing.
     */
    private var listener: AuthentCallback? = null
    /**
     * The link view and the four section headers are kept as fields so the companion toggles can
     * change a header's arrow and onDestroyView can clear their listeners.
     */
    private var firstItemView: TextView? = null
    private var secondItemView: TextView? = null
    private var thirdItemView: TextView? = null
    private var fourthItemView: TextView? = null
    private var fifthItemView: TextView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Unlike the cast in AuthentBaseFragment, as? yields null instead of throwing when the
        // host lacks the callback.
        val listener =
            context as? AuthentCallback
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_authent_info, container, false)

    override fun onDestroyView() {
        super.onDestroyView()

        // The click lambdas capture this fragment and the section groups; clearing them stops the
        // destroyed views from holding those references.
        firstItemView?.setOnClickListener(null)
        secondItemView?.setOnClickListener(null)
        thirdItemView?.setOnClickListener(null)
        fourthItemView?.setOnClickListener(null)
        fifthItemView?.setOnClickListener(null)
    }

    override fun onDetach() {
        super.onDetach()
        this.listener = null
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        val id =
            getString(R.string.tracking_screen_authent_info)
        AnalyticsEvents.trackEvent(id)

        // Requires an attached activity whose application is a BaseApplication: if activity is
        // null, let receives null and the cast throws.
        val wifiService =
            activity
                ?.application
                .let { it as BaseApplication }
                .wifiService

        firstItemView =
            view.findViewById(R.id.authent_info_link)

        secondItemView =
            view.findViewById(R.id.authent_info_section1_title)

        thirdItemView =
            view.findViewById(R.id.authent_info_section2_title)

        fourthItemView =
            view.findViewById(R.id.authent_info_section3_title)

        fifthItemView =
            view.findViewById(R.id.authent_info_section4_title)

        // findViewById returns null when the layout lacks an id, so each ?. call skips a missing
        // view instead of failing.
        val item1 =
            view.findViewById<TextView>(R.id.authent_info_item1)
        item1?.setJustified()

        val item2 =
            view.findViewById<TextView>(R.id.authent_info_item2)
        item2?.setJustified()

        val item3 =
            view.findViewById<TextView>(R.id.authent_info_item3)
        item3?.setJustified()

        val item4 =
            view.findViewById<TextView>(R.id.authent_info_item4)
        item4?.setJustified()

        val item5 =
            view.findViewById<TextView>(R.id.authent_info_item5)
        item5?.setJustified()

        val note =
            view.findViewById<TextView>(R.id.authent_info_note)
        note?.setJustified()

        firstItemView?.setStrikeThrough()

        // The service is read once here and captured by the lambda, so every later click uses this
        // same instance.
        firstItemView?.setOnClickListener { onCopyClick(wifiService, this, it) }

        // Each header toggles the group looked up just before it: the section1 title drives the
        // section1 group, and so on through section 4.
        val group1 =
            view.findViewById<Group>(R.id.authent_info_section1_group)

        secondItemView?.setOnClickListener { onToggleFirstGroup(group1, this, it) }

        val group2 =
            view.findViewById<Group>(R.id.authent_info_section2_group)

        thirdItemView?.setOnClickListener { onToggleSecondGroup(group2, this, it) }

        val group3 =
            view.findViewById<Group>(R.id.authent_info_section3_group)

        fourthItemView?.setOnClickListener { onToggleThirdGroup(group3, this, it) }

        val group4 =
            view.findViewById<Group>(R.id.authent_info_section4_group)

        fifthItemView?.setOnClickListener { onToggleFourthGroup(group4, this, it) }
    }

    /**
     * The handlers take the fragment as a parameter; because they sit inside the class, they can
     * still read its private header fields and listener.
     */
    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(AuthentFragment::class.java)

        /**
         * Does nothing when getLinkLabel() returns null; otherwise it records the copy action
         * under the info category and, if a listener is attached, passes the label to
         * onOpenWebSite.
         */
        private fun onCopyClick(
            wifiService: TextLinkHelper,
            fragment: AuthentFragment,
            anchorView: View,
        ) {
            wifiService.getLinkLabel()?.let {
                AnalyticsEvents.trackEvent(
                    fragment.getString(R.string.tracking_category_authent_info),
                    fragment.getString(R.string.tracking_action_copy),
                )

                fragment.listener?.onOpenWebSite(it)
            }
        }

        /**
         * A visible group is hidden and its header gets the expand arrow; every other case, a null
         * group included, takes the else branch and sets the collapse arrow. The 0 arguments leave
         * the left, top and bottom slots without a drawable, so only the right slot shows the
         * arrow.
         */
        private fun onToggleFirstGroup(
            group: androidx.constraintlayout.widget.Group?,
            fragment: AuthentFragment,
            anchorView: View,
        ) {
            // Example: the first tap on a collapsed section reads isVisible as false, so the group
            // is shown and the arrow turns to collapse; the next tap reverses both.
            if (group?.isVisible == true) {
                group.setGone()
                fragment.secondItemView?.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    Drawables.ic_arrow_expand,
                    0,
                )
            } else {
                group?.setVisible()

                fragment.secondItemView?.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    Drawables.ic_arrow_collapse,
                    0,
                )
            }
        }

        /**
         * Same toggle as the first section, applied to the section 2 group and the thirdItemView
         * header.
         */
        private fun onToggleSecondGroup(
            group: androidx.constraintlayout.widget.Group?,
            fragment: AuthentFragment,
            anchorView: View,
        ) {
            if (group?.isVisible == true) {
                group.setGone()
                fragment.thirdItemView?.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    Drawables.ic_arrow_expand,
                    0,
                )
            } else {
                group?.setVisible()

                fragment.thirdItemView?.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    Drawables.ic_arrow_collapse,
                    0,
                )
            }
        }

        /**
         * Same toggle for section 3, whose header is fourthItemView.
         */
        private fun onToggleThirdGroup(
            group: androidx.constraintlayout.widget.Group?,
            fragment: AuthentFragment,
            anchorView: View,
        ) {
            if (group?.isVisible == true) {
                group.setGone()
                fragment.fourthItemView?.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    Drawables.ic_arrow_expand,
                    0,
                )
            } else {
                group?.setVisible()

                fragment.fourthItemView?.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    Drawables.ic_arrow_collapse,
                    0,
                )
            }
        }

        /**
         * Same toggle for section 4, changing the arrow on the fifthItemView header.
         */
        private fun onToggleFourthGroup(
            group: androidx.constraintlayout.widget.Group?,
            fragment: AuthentFragment,
            anchorView: View,
        ) {
            if (group?.isVisible == true) {
                group.setGone()
                fragment.fifthItemView?.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    Drawables.ic_arrow_expand,
                    0,
                )
            } else {
                group?.setVisible()

                fragment.fifthItemView?.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    Drawables.ic_arrow_collapse,
                    0,
                )
            }
        }
    }
}
