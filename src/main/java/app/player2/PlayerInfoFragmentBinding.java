/*
 * Typed handles to the views of the player information panel. inflate builds the view tree from
 * the layout, and bind then finds each child by id and hands them to the private constructor in a
 * fixed order. The root FrameLayout serves both as the binding root and as the panel background.
 */
package app.player2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.gen8.sfr.R;

/**
 * Typed handles to the views of the player's information panel (layout fragment_player_info),
 * as PlayerInfoFragment uses them: coverImage is the close button and genreText the title.
 */
public final class PlayerInfoFragmentBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final FrameLayout playerInfoFragmentBackground;

  public final ImageView coverImage;

  public final TextView genreText;

  public final View playerInfoFragmentLiveIcon;

  public final ImageView playerInfoFragmentProviderLogo;

  public final TextView playerInfoFragmentSubtitle;

  public final TextView playerInfoFragmentEpisodeInfo;

  public final TextView playerInfoFragmentDuration;

  public final TextView playerInfoFragmentYear;

  public final ImageView playerInfoFragmentParentalRating;

  public final TextView playerInfoFragmentDescriptionAndCasting;

  private PlayerInfoFragmentBinding(FrameLayout rootView, ImageView coverImage, TextView genreText,
      View liveIcon, ImageView providerLogo, TextView subtitle, TextView episodeInfo,
      TextView duration, TextView year, ImageView parentalRating, TextView descriptionAndCasting) {
    this.rootView = rootView;
    // The background handle is the root view itself, so no separate id lookup is made for it.
    this.playerInfoFragmentBackground = rootView;
    this.coverImage = coverImage;
    this.genreText = genreText;
    this.playerInfoFragmentLiveIcon = liveIcon;
    this.playerInfoFragmentProviderLogo = providerLogo;
    this.playerInfoFragmentSubtitle = subtitle;
    this.playerInfoFragmentEpisodeInfo = episodeInfo;
    this.playerInfoFragmentDuration = duration;
    this.playerInfoFragmentYear = year;
    this.playerInfoFragmentParentalRating = parentalRating;
    this.playerInfoFragmentDescriptionAndCasting = descriptionAndCasting;
  }

  /**
   * Narrows ViewBinding's View return type to FrameLayout, so callers get the root without a cast.
   */
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static PlayerInfoFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only for layout parameters, with attachToParent false. The root is then
    // added by hand below, so it is attached only on request. When attachToParent is true, parent
    // must be non-null.
    View root = inflater.inflate(R.layout.fragment_player_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PlayerInfoFragmentBinding bind(View rootView) {
    // The lookups must follow the constructor's parameter order. The close id fills coverImage and
    // the title id fills genreText. Each lookup's view type is inferred from its parameter. A root
    // that is not a FrameLayout fails the cast with ClassCastException.
    return new PlayerInfoFragmentBinding((FrameLayout) rootView,
        ViewBindings.findChildViewById(rootView, R.id.player_info_fragment_close),
        ViewBindings.findChildViewById(rootView, R.id.player_info_fragment_title),
        ViewBindings.findChildViewById(rootView, R.id.player_info_fragment_live_icon),
        ViewBindings.findChildViewById(rootView, R.id.player_info_fragment_provider_logo),
        ViewBindings.findChildViewById(rootView, R.id.player_info_fragment_subtitle),
        ViewBindings.findChildViewById(rootView, R.id.player_info_fragment_episode_info),
        ViewBindings.findChildViewById(rootView, R.id.player_info_fragment_duration),
        ViewBindings.findChildViewById(rootView, R.id.player_info_fragment_year),
        ViewBindings.findChildViewById(rootView, R.id.player_info_fragment_parental_rating),
        ViewBindings.findChildViewById(rootView, R.id.player_info_fragment_description_and_casting));
  }
}
