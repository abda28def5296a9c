/*
 * Wraps one inflated details layout and holds direct references to its views so callers skip
 * repeated lookups. inflate builds the view tree from the ResourceIdsGroupY.details layout and
 * hands its root to bind. bind finds each required child by id in a fixed order and either
 * constructs the binding or throws on the first one absent. All fields are set once in the private
 * constructor, so the class can only be obtained through inflate or bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.base.ResourceIdsGroupW;
import app.base.ResourceIdsGroupY;

public final class DetailsBinding implements ViewBinding {
  /**
   * Same object as detailsLayout; kept private and returned by getRoot.
   */
  private final ConstraintLayout rootView;

  public final Barrier topBarrier;

  public final Barrier bottomBarrier;

  public final Guideline centerGuideline;

  public final ImageView coverImage;

  public final TextView titleText;

  public final TextView subtitleText;

  public final TextView ratingText;

  public final ImageView starIcon;

  public final ImageView heartIcon;

  public final ImageView shareIcon;

  public final TextView durationText;

  public final TextView genreText;

  public final TextView yearText;

  public final TextView castText;

  public final ConstraintLayout detailsLayout;

  /**
   * Called only from bind after every lookup has succeeded, so no argument passed here is null.
   */
  private DetailsBinding(ConstraintLayout rootView, Barrier topBarrier,
      Barrier bottomBarrier, Guideline centerGuideline,
      ImageView coverImage, TextView titleText, TextView subtitleText,
      TextView ratingText, ImageView starIcon, ImageView heartIcon,
      ImageView shareIcon, TextView durationText, TextView genreText,
      TextView yearText, TextView castText,
      ConstraintLayout detailsLayout) {
    this.rootView = rootView;
    this.topBarrier = topBarrier;
    this.bottomBarrier = bottomBarrier;
    this.centerGuideline = centerGuideline;
    this.coverImage = coverImage;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.ratingText = ratingText;
    this.starIcon = starIcon;
    this.heartIcon = heartIcon;
    this.shareIcon = shareIcon;
    this.durationText = durationText;
    this.genreText = genreText;
    this.yearText = yearText;
    this.castText = castText;
    this.detailsLayout = detailsLayout;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static DetailsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with false lets the inflater use parent to build layout params for the root
    // without adding it. Attaching is done separately below, which needs parent to be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(ResourceIdsGroupY.details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in declaration order, and each assigns id before searching, so on the first null
   * the labeled block is left with id still naming the missing view. findChildViewById's generic
   * return is cast to the declared type, so a view with the right id but another class throws
   * ClassCastException instead of being reported missing.
   */
  public static DetailsBinding bind(View rootView) {
    int id;
    // Breaking out of this block skips the return and falls through to the exception after it.
    missingId: {
      id = ResourceIdsGroupW.details_top_barrier;
      Barrier topBarrier = ViewBindings.findChildViewById(rootView, id);
      if (topBarrier == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.details_bottom_barrier;
      Barrier bottomBarrier = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarrier == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.details_center_guideline;
      Guideline centerGuideline = ViewBindings.findChildViewById(rootView, id);
      if (centerGuideline == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.details_cover;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.details_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.details_subtitle;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.details_rating;
      TextView ratingText = ViewBindings.findChildViewById(rootView, id);
      if (ratingText == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.details_star_icon;
      ImageView starIcon = ViewBindings.findChildViewById(rootView, id);
      if (starIcon == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.details_heart_icon;
      ImageView heartIcon = ViewBindings.findChildViewById(rootView, id);
      if (heartIcon == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.details_share_icon;
      ImageView shareIcon = ViewBindings.findChildViewById(rootView, id);
      if (shareIcon == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.details_duration;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.details_genre;
      TextView genreText = ViewBindings.findChildViewById(rootView, id);
      if (genreText == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.details_year;
      TextView yearText = ViewBindings.findChildViewById(rootView, id);
      if (yearText == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.details_cast;
      TextView castText = ViewBindings.findChildViewById(rootView, id);
      if (castText == null) {
        break missingId;
      }

      // findChildViewById searches only the root's descendants, never the root itself, so the root
      // layout is taken by a cast. A root that is not a ConstraintLayout throws ClassCastException
      // here, after all fourteen children were found.
      ConstraintLayout detailsLayout = (ConstraintLayout) rootView;

      return new DetailsBinding((ConstraintLayout) rootView, topBarrier, bottomBarrier,
          centerGuideline, coverImage, titleText, subtitleText, ratingText, starIcon, heartIcon,
          shareIcon, durationText, genreText, yearText, castText, detailsLayout);
    }
    // For example, if details_title is the first lookup to fail, id still holds that value and the
    // message names its resource in package:type/entry form; lookups after it are never tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
