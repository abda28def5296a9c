/*
 * Binds the zapping list layout to typed fields. inflate creates the view tree and passes its root
 * to bind, which looks up each required child by id and either returns a binding holding all seven
 * or throws. The toolbar is an included layout, so its field is a nested CardContentBinding
 * instead of a plain view. Every field is final and set once in the private constructor, so a
 * binding never changes which views it points to.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.CardContentBinding;

/**
 * Typed handles to the zapping list of the detail screen (layout fip_zapping_fragment): the guide
 * toolbar, the channel list, the filter row of the favourites (filter, clear, manage button) and
 * the empty text.
 */
public final class FipZappingFragmentBinding implements ViewBinding {
  private final CoordinatorLayout rootView;

  public final RecyclerView channelsList;
  public final LinearLayout fipZappingFragmentThematicExtraLayout;
  public final EditText fipZappingFragmentChannelFilter;
  public final ImageView fipZappingFragmentClearChannelFilter;
  public final Button fipZappingFragmentManageFavoriteChannelsButton;
  public final TextView emptyText;
  public final CardContentBinding fipZappingFragmentToolbar;

  private FipZappingFragmentBinding(CoordinatorLayout rootView, RecyclerView channelsList,
      LinearLayout fipZappingFragmentThematicExtraLayout, EditText fipZappingFragmentChannelFilter,
      ImageView fipZappingFragmentClearChannelFilter, Button fipZappingFragmentManageFavoriteChannelsButton,
      TextView emptyText, CardContentBinding fipZappingFragmentToolbar) {
    this.rootView = rootView;
    this.channelsList = channelsList;
    this.fipZappingFragmentThematicExtraLayout = fipZappingFragmentThematicExtraLayout;
    this.fipZappingFragmentChannelFilter = fipZappingFragmentChannelFilter;
    this.fipZappingFragmentClearChannelFilter = fipZappingFragmentClearChannelFilter;
    this.fipZappingFragmentManageFavoriteChannelsButton = fipZappingFragmentManageFavoriteChannelsButton;
    this.emptyText = emptyText;
    this.fipZappingFragmentToolbar = fipZappingFragmentToolbar;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static FipZappingFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching and adds the root itself, so the returned view is the layout root
    // and not the parent. Attaching requires a non-null parent.
    View root = inflater.inflate(R.layout.fip_zapping_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FipZappingFragmentBinding bind(View rootView) {
    // id always holds the id being looked up, so when a lookup fails and control breaks out of the
    // block, the error can name that exact view.
    int id;
    // Lookups run in a fixed order, and the first missing view stops the rest; for example, a
    // layout lacking both empty_text and the toolbar reports empty_text.
    missingId: {
      id = R.id.channels_list;
      RecyclerView channelsList = ViewBindings.findChildViewById(rootView, id);
      if (channelsList == null) {
        break missingId;
      }

      id = R.id.fip_zapping_fragment_thematic_extra_layout;
      LinearLayout extraLayout = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout == null) {
        break missingId;
      }

      id = R.id.fip_zapping_fragment_channel_filter;
      EditText channelFilter = ViewBindings.findChildViewById(rootView, id);
      if (channelFilter == null) {
        break missingId;
      }

      id = R.id.fip_zapping_fragment_clear_channel_filter;
      ImageView clearChannelFilter = ViewBindings.findChildViewById(rootView, id);
      if (clearChannelFilter == null) {
        break missingId;
      }

      id = R.id.fip_zapping_fragment_manage_favorite_channels_button;
      Button manageFavorites = ViewBindings.findChildViewById(rootView, id);
      if (manageFavorites == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.fip_zapping_fragment_toolbar;
      // Kept as a plain View; its own children are bound by CardContentBinding.bind when the
      // binding is built.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a CoordinatorLayout fails here
      // with a ClassCastException even when every child was found.
      return new FipZappingFragmentBinding((CoordinatorLayout) rootView, channelsList, extraLayout,
          channelFilter, clearChannelFilter, manageFavorites, emptyText, CardContentBinding.bind(toolbar));
    }
    // getResourceName gives the full resource name of the id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
