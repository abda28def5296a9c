package com.welvelia.android.gen8.core.app.remote

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import remotecontrol.RemoteControlCommand

/**
 * Représente un bouton de télécommande
 *
 */

class RemoteButton(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {

    // --

    /** Listener recevant les commandes des boutons */
    interface RemoteButtonListener {
        fun onRemoteCommand(remoteCommand: RemoteControlCommand.Key)
    }

    /** Accès au listener du bouton */
    var remoteButtonListener: RemoteButtonListener? = null

    init {
        setOnClickListener {
            // La commande est déduite du tag du bouton
            val tagValue = tag.toString()
            // A tag that fromString does not recognise, or a missing listener, makes the click do
            // nothing.
            RemoteControlCommand.Key.fromCode(tagValue)?.let { command ->
                remoteButtonListener?.onRemoteCommand(command)
            }
        }
    }
}
