/*
 * Binds the three views of an inflated record deletion dialog to final fields, so the dialog code
 * reaches them directly. inflate builds the tree and hands its root to bind, which finds the views
 * in order and throws on the first one that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Typed handles to the record deletion dialog (layout delete_record): its title, the checkbox that
 * confirms the deletion and the close button.
 */
public final class DeleteRecordBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView titleText;

  public final CheckBox checkBox;

  public final Button closeButton;

  private DeleteRecordBinding(LinearLayout rootView, TextView titleText, CheckBox checkBox,
      Button closeButton) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.checkBox = checkBox;
    this.closeButton = closeButton;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached so that the layout's root comes back; the root is added to parent only when
   * asked, which then requires a non-null parent.
   */
  public static DeleteRecordBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.delete_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DeleteRecordBinding bind(View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the absent view. For example, when
    // the checkbox is missing the message names delete_record_checkbox, and the close button is
    // never looked up.
    missingId: {
      id = R.id.delete_record_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.delete_record_checkbox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.delete_record_close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      return new DeleteRecordBinding((LinearLayout) rootView, titleText, checkBox, closeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
