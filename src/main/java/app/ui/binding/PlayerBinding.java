/*
 * Holds typed references into the player screen layout, including a media3 PlayerView, error and
 * loading views and control bars. inflate builds the layout and passes its root to bind. bind
 * looks up three optional guidelines without checks, then thirteen required children in order, and
 * throws a NullPointerException on the first one missing. The result exposes the views as public
 * final fields fixed at bind time.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.base.ResourceIdsGroupW;
import app.base.ResourceIdsGroupY;

public final class PlayerBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * May be null, like the other two guideline fields, when the layout has no such view; callers
   * must check before use.
   */
  public final Guideline topGuideline;

  public final Guideline middleGuideline;

  public final Guideline bottomGuideline;

  public final ConstraintLayout controlsLayout;

  public final FrameLayout overlayFrame;

  public final ConstraintLayout bottomBar;

  public final ImageButton playButton;

  public final FrameLayout progressFrame;

  public final Button retryButton;

  public final ConstraintLayout errorLayout;

  public final TextView errorText;

  public final Group contentGroup;

  public final Button actionButton;

  public final TextView timeText;

  /**
   * Same object as the root returned by getRoot, taken by cast rather than lookup.
   */
  public final ConstraintLayout playerLayout;

  public final ProgressBar loadingBar;

  public final PlayerView playerView;

  /**
   * Only the three guideline arguments can be null; every other argument was checked in bind.
   */
  private PlayerBinding(ConstraintLayout rootView, Guideline topGuideline,
      Guideline middleGuideline, Guideline bottomGuideline,
      ConstraintLayout controlsLayout, FrameLayout overlayFrame,
      ConstraintLayout bottomBar, ImageButton playButton,
      FrameLayout progressFrame, Button retryButton,
      ConstraintLayout errorLayout, TextView errorText,
      Group contentGroup, Button actionButton, TextView timeText,
      ConstraintLayout playerLayout, ProgressBar loadingBar,
      PlayerView playerView) {
    this.rootView = rootView;
    this.topGuideline = topGuideline;
    this.middleGuideline = middleGuideline;
    this.bottomGuideline = bottomGuideline;
    this.controlsLayout = controlsLayout;
    this.overlayFrame = overlayFrame;
    this.bottomBar = bottomBar;
    this.playButton = playButton;
    this.progressFrame = progressFrame;
    this.retryButton = retryButton;
    this.errorLayout = errorLayout;
    this.errorText = errorText;
    this.contentGroup = contentGroup;
    this.actionButton = actionButton;
    this.timeText = timeText;
    this.playerLayout = playerLayout;
    this.loadingBar = loadingBar;
    this.playerView = playerView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with false so that parent only supplies layout params, then adds the root itself when
   * asked; a null parent with attachToParent true fails at addView.
   */
  public static PlayerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(ResourceIdsGroupY.player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PlayerBinding bind(View rootView) {
    // id is assigned only for required views, so the optional guidelines never appear in the
    // missing-view message.
    int id;
    missingId: {
      // The guidelines are optional and may be absent from some layout variants
      Guideline topGuideline = ViewBindings.findChildViewById(rootView,
          ResourceIdsGroupW.player_top_guideline);

      Guideline middleGuideline = ViewBindings.findChildViewById(rootView,
          ResourceIdsGroupW.player_middle_guideline);

      Guideline bottomGuideline = ViewBindings.findChildViewById(rootView,
          ResourceIdsGroupW.player_bottom_guideline);

      // From here each required lookup first stores its id, so a break leaves id naming the view
      // that was not found.
      id = ResourceIdsGroupW.player_controls;
      ConstraintLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.player_overlay;
      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.player_bottom_bar;
      ConstraintLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.player_play_button;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.player_progress_frame;
      FrameLayout progressFrame = ViewBindings.findChildViewById(rootView, id);
      if (progressFrame == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.player_retry_button;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.player_error_layout;
      ConstraintLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.player_error_text;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.player_content_group;
      Group contentGroup = ViewBindings.findChildViewById(rootView, id);
      if (contentGroup == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.player_action_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.player_time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // The root is cast, not searched for, because findChildViewById looks only below it. This
      // cast comes before the loading bar and player view checks, so a root of another ViewGroup
      // class throws ClassCastException here even if those two are absent.
      ConstraintLayout playerLayout = (ConstraintLayout) rootView;

      id = ResourceIdsGroupW.player_loading_bar;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.player_view;
      // The assignment casts to PlayerView, so a view with this id but of another class throws
      // ClassCastException instead of the missing-view error.
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      return new PlayerBinding((ConstraintLayout) rootView, topGuideline, middleGuideline,
          bottomGuideline, controlsLayout, overlayFrame, bottomBar, playButton, progressFrame,
          retryButton, errorLayout, errorText, contentGroup, actionButton, timeText, playerLayout,
          loadingBar, playerView);
    }
    // For example, if the retry button is the first required view absent, id holds
    // player_retry_button's value and later views such as errorLayout are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
