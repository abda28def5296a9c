/*
 * Builds, from the episode_toolbar layout, an object holding typed references to its season
 * picker, synopsis switch, drawer list and shadow views. inflate creates the view tree and hands
 * its root to bind. bind looks up each child by id and passes them all to the private constructor,
 * so a caller only gets an instance once all eight children were found. The root is kept
 * separately and returned by getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.materialswitch.MaterialSwitch;

/**
 * Typed handles to the views of the episode list's toolbar (layout episode_toolbar): the season
 * picker, its drawer with the blur behind it, the synopsis switch and the shadows.
 */
public final class EpisodeToolbarBinding implements ViewBinding {
  /**
   * Root of the inflated layout. bind casts it to FrameLayout, so a layout whose root is another
   * type fails there with ClassCastException.
   */
  private final FrameLayout rootView;

  public final LinearLayout episodeToolbarSeason;

  public final TextView episodeToolbarSeasonText;

  public final ImageView episodeToolbarSeasonIcon;

  public final MaterialSwitch episodeToolbarShowSynopsis;

  public final View episodeToolbarElevation;

  public final View episodeToolbarDrawerBlur;

  public final RecyclerView episodeToolbarDrawerRecycler;

  public final View episodeToolbarDrawerRecyclerElevations;

  /**
   * Only bind calls this, and only after every argument has been checked non-null.
   */
  private EpisodeToolbarBinding(FrameLayout rootView, LinearLayout episodeToolbarSeason,
      TextView episodeToolbarSeasonText, ImageView episodeToolbarSeasonIcon,
      MaterialSwitch episodeToolbarShowSynopsis, View episodeToolbarElevation,
      View episodeToolbarDrawerBlur, RecyclerView episodeToolbarDrawerRecycler,
      View episodeToolbarDrawerRecyclerElevations) {
    this.rootView = rootView;
    this.episodeToolbarSeason = episodeToolbarSeason;
    this.episodeToolbarSeasonText = episodeToolbarSeasonText;
    this.episodeToolbarSeasonIcon = episodeToolbarSeasonIcon;
    this.episodeToolbarShowSynopsis = episodeToolbarShowSynopsis;
    this.episodeToolbarElevation = episodeToolbarElevation;
    this.episodeToolbarDrawerBlur = episodeToolbarDrawerBlur;
    this.episodeToolbarDrawerRecycler = episodeToolbarDrawerRecycler;
    this.episodeToolbarDrawerRecyclerElevations = episodeToolbarDrawerRecyclerElevations;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passing false to the inflater lets it use parent's layout parameters without attaching the
   * view. Attaching is then done here only when asked, so parent must be non-null whenever
   * attachToParent is true, or addView throws NullPointerException.
   */
  public static EpisodeToolbarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.episode_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EpisodeToolbarBinding bind(View rootView) {
    LinearLayout season = ViewBindings.findChildViewById(rootView, R.id.episode_toolbar_season);
    TextView seasonText = ViewBindings.findChildViewById(rootView, R.id.episode_toolbar_season_text);
    ImageView seasonIcon = ViewBindings.findChildViewById(rootView, R.id.episode_toolbar_season_icon);
    MaterialSwitch showSynopsis = ViewBindings.findChildViewById(rootView, R.id.episode_toolbar_show_synopsis);
    View elevation = ViewBindings.findChildViewById(rootView, R.id.episode_toolbar_elevation);
    View blur = ViewBindings.findChildViewById(rootView, R.id.episode_toolbar_drawer_blur);
    RecyclerView recycler = ViewBindings.findChildViewById(rootView, R.id.episode_toolbar_drawer_recycler);
    View recyclerElevations = ViewBindings.findChildViewById(rootView, R.id.episode_toolbar_drawer_recycler_elevations);
    // All eight lookups run before this single check, so the message does not say which view is
    // missing. A view found with a different class than its variable fails earlier, with
    // ClassCastException at its assignment.
    if (season == null || seasonText == null || seasonIcon == null || showSynopsis == null
        || elevation == null || blur == null || recycler == null || recyclerElevations == null) {
      throw new NullPointerException("Missing required view in episode_toolbar");
    }
    // The root's type is first checked here: a root that is not a FrameLayout throws
    // ClassCastException after all lookups have succeeded.
    return new EpisodeToolbarBinding((FrameLayout) rootView, season, seasonText, seasonIcon,
        showSynopsis, elevation, blur, recycler, recyclerElevations);
  }
}
