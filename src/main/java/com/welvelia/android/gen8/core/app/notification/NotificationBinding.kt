/*
 * Holds the five views of the inflated banner as typed fields, so callers reach them without
 * looking them up by id. Only inflate builds it, since the constructor is private.
 */
package com.welvelia.android.gen8.core.app.notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.welvelia.android.gen8.sfr.R

/** The views of the in-app notification banner (layout fragment_notification). */
class NotificationBinding private constructor(
    private val rootView: View,
    val notificationLeftImage: ImageView,
    val notificationLeftIcon: ImageView,
    val notificationTitle: TextView,
    val notificationDescription: TextView,
    val notificationRightImgAction: ImageView,
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): NotificationBinding {
            val root = inflater.inflate(R.layout.fragment_notification, parent, attachToParent)
            // Each findViewById searches anywhere under root, and !! throws a NullPointerException
            // as soon as the layout lacks one of the ids, so a returned binding always holds all
            // five views.
            return NotificationBinding(
                root,
                root.findViewById<ImageView>(R.id.notification_left_image)!!,
                root.findViewById<ImageView>(R.id.notification_left_icon)!!,
                root.findViewById<TextView>(R.id.notification_title)!!,
                root.findViewById<TextView>(R.id.notification_description)!!,
                root.findViewById<ImageView>(R.id.notification_right_img_action)!!,
            )
        }
    }
}
