/*
 * Builds typed references to the record_fip_fragment layout: a ConstraintLayout root with cast
 * info, channel logo, date, image, a Group for the player views, a list, a shadow view and a
 * title. inflate delegates to bind, which looks up eight children in order and stops at the first
 * missing one with a NullPointerException naming it. The root serves twice, as getRoot's result
 * and as recordFipFragmentContainer, so those two are the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Typed handles to the recording detail screen (record_fip_fragment). The root is the
 * ConstraintLayout the fullscreen changes are applied to.
 */
public final class RecordFipBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final TextView recordFipFragmentCastInfo;

  public final ImageView recordFipFragmentChannelLogo;

  /**
   * Not a looked-up child: the constructor sets it to the root view itself, so changes made
   * through it act on the whole layout.
   */
  public final ConstraintLayout recordFipFragmentContainer;

  public final TextView recordFipFragmentDate;

  public final ImageView recordFipFragmentImage;

  public final Group recordFipFragmentPlayerLayout;

  public final RecyclerView recordFipFragmentRecycler;

  public final View recordFipFragmentShadow;

  public final TextView recordFipFragmentTitle;

  /**
   * Takes no container argument, because the container is the root.
   */
  private RecordFipBinding(ConstraintLayout rootView, TextView castInfo, ImageView channelLogo,
      TextView date, ImageView image, Group playerLayout, RecyclerView recycler, View shadow,
      TextView title) {
    this.rootView = rootView;
    this.recordFipFragmentCastInfo = castInfo;
    this.recordFipFragmentChannelLogo = channelLogo;
    this.recordFipFragmentContainer = rootView;
    this.recordFipFragmentDate = date;
    this.recordFipFragmentImage = image;
    this.recordFipFragmentPlayerLayout = playerLayout;
    this.recordFipFragmentRecycler = recycler;
    this.recordFipFragmentShadow = shadow;
    this.recordFipFragmentTitle = title;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static RecordFipBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.record_fip_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RecordFipBinding bind(View rootView) {
    // id tracks the current lookup so that the code after the block can name the first view that
    // was not found.
    int id;
    missingId: {
      id = R.id.record_fip_fragment_cast_info;
      TextView castInfo = ViewBindings.findChildViewById(rootView, id);
      if (castInfo == null) {
        break missingId;
      }

      id = R.id.record_fip_fragment_channel_logo;
      ImageView channelLogo = ViewBindings.findChildViewById(rootView, id);
      if (channelLogo == null) {
        break missingId;
      }

      id = R.id.record_fip_fragment_date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.record_fip_fragment_image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // Group extends View through ConstraintHelper, so findChildViewById can return it. A view of
      // another class with this id fails the assignment with ClassCastException.
      id = R.id.record_fip_fragment_player_layout;
      Group playerLayout = ViewBindings.findChildViewById(rootView, id);
      if (playerLayout == null) {
        break missingId;
      }

      id = R.id.record_fip_fragment_recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.record_fip_fragment_shadow;
      View shadow = ViewBindings.findChildViewById(rootView, id);
      if (shadow == null) {
        break missingId;
      }

      id = R.id.record_fip_fragment_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only with all eight children found. A root that is not a ConstraintLayout throws
      // ClassCastException in the cast.
      return new RecordFipBinding((ConstraintLayout) rootView, castInfo, channelLogo, date, image,
          playerLayout, recycler, shadow, title);
    }
    // Example: with cast info, logo and date present but no image, id is record_fip_fragment_image
    // when the break runs, and that name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
