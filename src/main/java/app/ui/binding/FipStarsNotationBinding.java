/*
 * Wraps the fip_stars_notation layout, whose root is itself the RecyclerView of stars, so the root
 * and the recyclerView field are the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * Typed handle to the star rating row (layout fip_stars_notation): the list of stars.
 */
public final class FipStarsNotationBinding implements ViewBinding {
  private final RecyclerView rootView;

  public final RecyclerView recyclerView;

  private FipStarsNotationBinding(RecyclerView rootView, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  public RecyclerView getRoot() {
    return rootView;
  }

  public static FipStarsNotationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fip_stars_notation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The explicit null check gives a NullPointerException naming rootView. After it, a root that is
   * not a RecyclerView throws ClassCastException in the cast.
   */
  public static FipStarsNotationBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // No child lookup is done, because the only named view is the root itself.
    return new FipStarsNotationBinding((RecyclerView) rootView, (RecyclerView) rootView);
  }
}
