/*
 * Binds the footer layout's two required children, an action button and a message text, to fields.
 * inflate creates the tree and passes its root to bind, which throws on the first child it cannot
 * find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.base.ResourceIdsGroupW;
import app.base.ResourceIdsGroupY;

public final class FooterBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final Button actionButton;

  public final TextView messageText;

  private FooterBinding(ConstraintLayout rootView, Button actionButton,
      TextView messageText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.messageText = messageText;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FooterBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(ResourceIdsGroupY.footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The button is looked up first, so when both views are absent the exception names the button's
   * id. The root is cast to ConstraintLayout only once both are found.
   */
  public static FooterBinding bind(View rootView) {
    int id;
    missingId: {
      id = ResourceIdsGroupW.footer_action_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.footer_message;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      return new FooterBinding((ConstraintLayout) rootView, actionButton, messageText);
    }
    // getResourceName turns the stored int id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
