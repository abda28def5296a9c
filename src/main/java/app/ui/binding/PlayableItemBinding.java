/*
 * Builds typed references to the logo, provider label and details text of the playable_item layout
 * under a LinearLayout root. inflate delegates to bind, which looks the three views up in order.
 * It builds an instance only when all three are found; otherwise it throws with the missing view's
 * resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Typed handles to a row of the playable item sheet (layout playable_item): the logo of the
 * channel or store, the label of who offers it and the item's details.
 */
public final class PlayableItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ImageView selectPlayableItemDialogItemLogo;

  public final TextView selectPlayableItemDialogItemProvider;

  public final TextView selectPlayableItemDialogItemDetails;

  private PlayableItemBinding(LinearLayout rootView, ImageView selectPlayableItemDialogItemLogo,
      TextView selectPlayableItemDialogItemProvider, TextView selectPlayableItemDialogItemDetails) {
    this.rootView = rootView;
    this.selectPlayableItemDialogItemLogo = selectPlayableItemDialogItemLogo;
    this.selectPlayableItemDialogItemProvider = selectPlayableItemDialogItemProvider;
    this.selectPlayableItemDialogItemDetails = selectPlayableItemDialogItemDetails;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static PlayableItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.playable_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PlayableItemBinding bind(View rootView) {
    // id tracks the lookup in progress, so after a break it still holds the id of the first view
    // that was not found.
    int id;
    missingId: {
      id = R.id.select_playable_item_dialog_item_logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // Example: with the logo present but no provider view, the break here leaves id at the
      // provider's id, and the exception names select_playable_item_dialog_item_provider.
      id = R.id.select_playable_item_dialog_item_provider;
      TextView provider = ViewBindings.findChildViewById(rootView, id);
      if (provider == null) {
        break missingId;
      }

      id = R.id.select_playable_item_dialog_item_details;
      TextView details = ViewBindings.findChildViewById(rootView, id);
      if (details == null) {
        break missingId;
      }

      // Success path. A root that is not a LinearLayout throws ClassCastException.
      return new PlayableItemBinding((LinearLayout) rootView, logo, provider, details);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
