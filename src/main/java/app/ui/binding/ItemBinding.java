/*
 * Wraps the guide_toolbar_drawer_item layout, whose root is a single TextView that also serves as
 * the title field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Typed handle to an entry of the guide toolbar drawers (layout guide_toolbar_drawer_item): a thematic, a day or an hour.
 */
public final class ItemBinding implements ViewBinding {
  private final TextView rootView;

  public final TextView guideToolbarDrawerItemTitle;

  private ItemBinding(TextView rootView, TextView guideToolbarDrawerItemTitle) {
    this.rootView = rootView;
    this.guideToolbarDrawerItemTitle = guideToolbarDrawerItemTitle;
  }

  @Override
  public TextView getRoot() {
    return rootView;
  }

  /**
   * Inflates unattached and adds the view to parent only on request; parent must then be non-null.
   */
  public static ItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.guide_toolbar_drawer_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Rejects a null root with a NullPointerException naming it, before any cast.
   */
  public static ItemBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Both arguments are the same view. A root of another type throws ClassCastException.
    return new ItemBinding((TextView) rootView, (TextView) rootView);
  }
}
