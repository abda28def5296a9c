/*
 * Binds the title, option group and close button of an inflated track_dialog layout to final
 * fields that are set once in the private constructor. inflate builds the tree and passes its root
 * to bind, which finds each view in turn and throws on the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.gen8.sfr.R;

/**
 * Typed handles to the track_dialog layout of the player's track and quality dialogs: a title,
 * a radio group the dialogs fill with one row per option, and a close button.
 */
public final class DialogBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView titleView;

  public final RadioGroup optionsContainer;

  public final Button closeButton;

  private DialogBinding(LinearLayout rootView, TextView titleView, RadioGroup optionsContainer,
      Button closeButton) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.optionsContainer = optionsContainer;
    this.closeButton = closeButton;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static DialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attaching is done by hand after a detached inflate, so the returned view is always the
    // layout's root.
    View root = inflater.inflate(R.layout.track_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogBinding bind(View rootView) {
    int id;
    // The lookups go title, then options, then close, and each stores its id first. The thrown
    // message therefore names the first absent view, such as id/track_dialog_options, and the
    // views after it are not searched.
    missingId: {
      id = R.id.track_dialog_title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }
      id = R.id.track_dialog_options;
      RadioGroup optionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (optionsContainer == null) {
        break missingId;
      }
      id = R.id.track_dialog_close;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }
      // The cast requires a LinearLayout root; a root of another type throws ClassCastException
      // here.
      return new DialogBinding((LinearLayout) rootView, titleView, optionsContainer, closeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
