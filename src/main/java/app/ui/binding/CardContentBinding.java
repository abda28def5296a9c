/*
 * Binds the views of an inflated guide toolbar layout to final fields, so the toolbar code reaches
 * each child without lookups of its own. inflate builds the view tree and hands its root to bind.
 * bind looks for all ten required children by id in a fixed order, then either returns a binding
 * that holds them with the root or throws naming the first one it could not find. Every field is
 * set once in the private constructor and never changes, so a binding stays tied to the one tree
 * it was made from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Typed handles to the guide toolbar (layout guide_toolbar): the thematic, day and hour buttons, the next/previous toggle, and the drawer with its list and the blur behind it.
 */
public final class CardContentBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final LinearLayout guideToolbarThematic;
  public final ImageView guideToolbarThematicIcon;
  public final TextView guideToolbarThematicText;
  public final ImageView guideToolbarDayIcon;
  public final ImageView guideToolbarHourIcon;
  public final TextView guideToolbarNextText;
  public final View guideToolbarElevation;
  public final View guideToolbarDrawerBlur;
  public final RecyclerView guideToolbarDrawerRecycler;
  public final View guideToolbarDrawerRecyclerElevations;

  private CardContentBinding(ConstraintLayout rootView, LinearLayout guideToolbarThematic, ImageView guideToolbarThematicIcon, TextView guideToolbarThematicText, ImageView guideToolbarDayIcon, ImageView guideToolbarHourIcon, TextView guideToolbarNextText, View guideToolbarElevation, View guideToolbarDrawerBlur, RecyclerView guideToolbarDrawerRecycler, View guideToolbarDrawerRecyclerElevations) {
    this.rootView = rootView;
    this.guideToolbarThematic = guideToolbarThematic;
    this.guideToolbarThematicIcon = guideToolbarThematicIcon;
    this.guideToolbarThematicText = guideToolbarThematicText;
    this.guideToolbarDayIcon = guideToolbarDayIcon;
    this.guideToolbarHourIcon = guideToolbarHourIcon;
    this.guideToolbarNextText = guideToolbarNextText;
    this.guideToolbarElevation = guideToolbarElevation;
    this.guideToolbarDrawerBlur = guideToolbarDrawerBlur;
    this.guideToolbarDrawerRecycler = guideToolbarDrawerRecycler;
    this.guideToolbarDrawerRecyclerElevations = guideToolbarDrawerRecyclerElevations;
  }

  /**
   * Returns the root that bind received, which is the view to place on screen.
   */
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching so that the returned view is the layout's own root, not parent;
   * parent, when given, still supplies the layout params. With attachToParent true, parent must be
   * non-null and the root is added as its last child.
   */
  public static CardContentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.guide_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CardContentBinding bind(View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves id naming the view that was absent and
    // skips the return; views after that one are not looked up.
    missingId: {
      id = R.id.guide_toolbar_thematic;
      // Searches under the root; null means the inflated tree has no view with this id.
      LinearLayout guideToolbarThematic = ViewBindings.findChildViewById(rootView, id);
      if (guideToolbarThematic == null) {
        break missingId;
      }

      id = R.id.guide_toolbar_thematic_icon;
      ImageView guideToolbarThematicIcon = ViewBindings.findChildViewById(rootView, id);
      if (guideToolbarThematicIcon == null) {
        break missingId;
      }

      id = R.id.guide_toolbar_thematic_text;
      TextView guideToolbarThematicText = ViewBindings.findChildViewById(rootView, id);
      if (guideToolbarThematicText == null) {
        break missingId;
      }

      id = R.id.guide_toolbar_day_icon;
      ImageView guideToolbarDayIcon = ViewBindings.findChildViewById(rootView, id);
      if (guideToolbarDayIcon == null) {
        break missingId;
      }

      id = R.id.guide_toolbar_hour_icon;
      ImageView guideToolbarHourIcon = ViewBindings.findChildViewById(rootView, id);
      if (guideToolbarHourIcon == null) {
        break missingId;
      }

      id = R.id.guide_toolbar_next_text;
      TextView guideToolbarNextText = ViewBindings.findChildViewById(rootView, id);
      if (guideToolbarNextText == null) {
        break missingId;
      }

      id = R.id.guide_toolbar_elevation;
      View guideToolbarElevation = ViewBindings.findChildViewById(rootView, id);
      if (guideToolbarElevation == null) {
        break missingId;
      }

      id = R.id.guide_toolbar_drawer_blur;
      View guideToolbarDrawerBlur = ViewBindings.findChildViewById(rootView, id);
      if (guideToolbarDrawerBlur == null) {
        break missingId;
      }

      id = R.id.guide_toolbar_drawer_recycler;
      RecyclerView guideToolbarDrawerRecycler = ViewBindings.findChildViewById(rootView, id);
      if (guideToolbarDrawerRecycler == null) {
        break missingId;
      }

      id = R.id.guide_toolbar_drawer_recycler_elevations;
      View guideToolbarDrawerRecyclerElevations = ViewBindings.findChildViewById(rootView, id);
      if (guideToolbarDrawerRecyclerElevations == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; a root of any other type fails here
      // with a ClassCastException.
      return new CardContentBinding((ConstraintLayout) rootView, guideToolbarThematic, guideToolbarThematicIcon, guideToolbarThematicText, guideToolbarDayIcon, guideToolbarHourIcon, guideToolbarNextText, guideToolbarElevation, guideToolbarDrawerBlur, guideToolbarDrawerRecycler, guideToolbarDrawerRecyclerElevations);
    }
    // getResourceName gives the full name, of the form package:id/entry; for example, it ends in
    // id/guide_toolbar_day_icon when the day icon is the first view missing, and the message
    // carries that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
