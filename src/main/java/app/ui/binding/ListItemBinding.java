/*
 * Gives typed access to the views of one list item layout: inflate builds it, and bind checks
 * seven required children by id and returns a binding holding them. The root ConstraintLayout is
 * stored twice, privately for getRoot and publicly as contentLayout. Any missing child ends bind
 * with a NullPointerException naming that child's id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.base.ResourceIdsGroupW;
import app.base.ResourceIdsGroupY;

public final class ListItemBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final Space spacerStart;

  public final Space spacerEnd;

  public final TextView titleText;

  /**
   * Refers to the root view itself, not a child, so it is the same object getRoot returns.
   */
  public final ConstraintLayout contentLayout;

  public final ImageView leadingIcon;

  public final ImageView trailingIcon;

  public final ImageView actionIcon;

  public final TextView subtitleText;

  private ListItemBinding(ConstraintLayout rootView, Space spacerStart,
      Space spacerEnd, TextView titleText, ConstraintLayout contentLayout,
      ImageView leadingIcon, ImageView trailingIcon, ImageView actionIcon,
      TextView subtitleText) {
    this.rootView = rootView;
    this.spacerStart = spacerStart;
    this.spacerEnd = spacerEnd;
    this.titleText = titleText;
    this.contentLayout = contentLayout;
    this.leadingIcon = leadingIcon;
    this.trailingIcon = trailingIcon;
    this.actionIcon = actionIcon;
    this.subtitleText = subtitleText;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * A true attachToParent requires a non-null parent, because the view is inflated unattached and
   * then added with parent.addView.
   */
  public static ListItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(ResourceIdsGroupY.list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The first missing view in lookup order decides the message; for example, with both spacers
   * present and title absent, the error names title's id.
   */
  public static ListItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = ResourceIdsGroupW.list_item_spacer_start;
      Space spacerStart = ViewBindings.findChildViewById(rootView, id);
      if (spacerStart == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.list_item_spacer_end;
      Space spacerEnd = ViewBindings.findChildViewById(rootView, id);
      if (spacerEnd == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.list_item_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Unlike the other bindings here, the root cast sits between lookups. If the root is a
      // ViewGroup of another class and title was found, ClassCastException is thrown here before
      // the icon and subtitle checks run. The root is cast rather than looked up because
      // findChildViewById only searches below it.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = ResourceIdsGroupW.list_item_leading_icon;
      ImageView leadingIcon = ViewBindings.findChildViewById(rootView, id);
      if (leadingIcon == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.list_item_trailing_icon;
      ImageView trailingIcon = ViewBindings.findChildViewById(rootView, id);
      if (trailingIcon == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.list_item_action_icon;
      ImageView actionIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionIcon == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.list_item_subtitle;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      return new ListItemBinding((ConstraintLayout) rootView, spacerStart, spacerEnd, titleText,
          contentLayout, leadingIcon, trailingIcon, actionIcon, subtitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
