/*
 * Binds the select_playable_item layout. inflate builds the view tree, may add it to the parent,
 * then passes the root to bind. bind finds the title, the elevation view and the list by id and
 * wraps them with the root. The root must be a LinearLayout holding all three views. If any view
 * is absent, bind throws a NullPointerException that names its resource id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Typed handles to the sheet that lists the ways a content is offered (layout
 * select_playable_item): its title, the shadow shown once the list is scrolled, and the list.
 */
public final class SelectPlayableItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView titleView;

  public final View selectPlayableItemDialogFragmentElevation;

  public final RecyclerView recyclerView;

  private SelectPlayableItemBinding(LinearLayout rootView, TextView titleView,
      View selectPlayableItemDialogFragmentElevation, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.selectPlayableItemDialogFragmentElevation = selectPlayableItemDialogFragmentElevation;
    this.recyclerView = recyclerView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static SelectPlayableItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The view is inflated with attach set to false and then added by hand. This makes the call
    // return the inflated root instead of the parent, and bind needs that root.
    View root = inflater.inflate(R.layout.select_playable_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SelectPlayableItemBinding bind(View rootView) {
    int id;
    // Each lookup stores its id in id before the null check. A break therefore leaves the id of
    // the first missing view for the message. For example, if the title and elevation views are
    // present but recycler_view is not, the message names recycler_view.
    missingId: {
      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.select_playable_item_dialog_fragment_elevation;
      View elevation = ViewBindings.findChildViewById(rootView, id);
      if (elevation == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a LinearLayout.
      return new SelectPlayableItemBinding((LinearLayout) rootView, titleView, elevation, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
