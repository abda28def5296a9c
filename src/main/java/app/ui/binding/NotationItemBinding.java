/*
 * Wraps the notation_item layout, whose root is a single ImageView that is also exposed as icon.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Typed handle to one star of a rating (layout notation_item).
 */
public final class NotationItemBinding implements ViewBinding {
  private final ImageView rootView;

  public final ImageView icon;

  private NotationItemBinding(ImageView rootView, ImageView icon) {
    this.rootView = rootView;
    this.icon = icon;
  }

  @Override
  public ImageView getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching and adds the view to parent only on request, which then needs a
   * non-null parent.
   */
  public static NotationItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.notation_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Null is rejected with a NullPointerException naming rootView. A root that is not an ImageView
   * then fails the cast with ClassCastException.
   */
  public static NotationItemBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new NotationItemBinding((ImageView) rootView, (ImageView) rootView);
  }
}
