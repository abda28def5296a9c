/*
 * Builds typed references to the seven children of the record_fip_details_metadata_view layout
 * under a LinearLayout root. inflate delegates to bind, which looks the views up one at a time and
 * stops at the first one missing. An instance is therefore made only with all seven present, and a
 * failure reports the resource name of the view it stopped at.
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
 * Typed handles to the recording detail's metadata row (record_fip_details_metadata_view).
 */
public final class MetadataBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView recordFipDetailsMetadataViewDescription;

  public final TextView recordFipDetailsMetadataViewDescriptionMore;

  public final TextView recordFipDetailsMetadataViewEpisodeInfo;

  public final ImageView recordFipDetailsMetadataViewMoralityLevel;

  public final TextView recordFipDetailsMetadataViewSubtitle;

  public final TextView recordFipDetailsMetadataViewType;

  public final TextView recordFipDetailsMetadataViewYear;

  private MetadataBinding(LinearLayout rootView, TextView description, TextView descriptionMore,
      TextView episodeInfo, ImageView moralityLevel, TextView subtitle, TextView type,
      TextView year) {
    this.rootView = rootView;
    this.recordFipDetailsMetadataViewDescription = description;
    this.recordFipDetailsMetadataViewDescriptionMore = descriptionMore;
    this.recordFipDetailsMetadataViewEpisodeInfo = episodeInfo;
    this.recordFipDetailsMetadataViewMoralityLevel = moralityLevel;
    this.recordFipDetailsMetadataViewSubtitle = subtitle;
    this.recordFipDetailsMetadataViewType = type;
    this.recordFipDetailsMetadataViewYear = year;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static MetadataBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.record_fip_details_metadata_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MetadataBinding bind(View rootView) {
    // id holds the id of the lookup in progress. Each failed lookup leaves the labelled block with
    // break, skipping the return, so the code after the block reads id to name the view that was
    // missing.
    int id;
    missingId: {
      id = R.id.record_fip_details_metadata_view_description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      // Example: if the description is found but this view is absent, id keeps this view's id when
      // the break runs, and the message names record_fip_details_metadata_view_description_more.
      id = R.id.record_fip_details_metadata_view_description_more;
      TextView descriptionMore = ViewBindings.findChildViewById(rootView, id);
      if (descriptionMore == null) {
        break missingId;
      }

      id = R.id.record_fip_details_metadata_view_episode_info;
      TextView episodeInfo = ViewBindings.findChildViewById(rootView, id);
      if (episodeInfo == null) {
        break missingId;
      }

      id = R.id.record_fip_details_metadata_view_morality_level;
      ImageView moralityLevel = ViewBindings.findChildViewById(rootView, id);
      if (moralityLevel == null) {
        break missingId;
      }

      id = R.id.record_fip_details_metadata_view_subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.record_fip_details_metadata_view_type;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      id = R.id.record_fip_details_metadata_view_year;
      TextView year = ViewBindings.findChildViewById(rootView, id);
      if (year == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed. The cast throws ClassCastException if the
      // layout root is not a LinearLayout.
      return new MetadataBinding((LinearLayout) rootView, description, descriptionMore,
          episodeInfo, moralityLevel, subtitle, type, year);
    }
    // Reached only through a break. The resource name of the last id set is appended to the
    // message, in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
