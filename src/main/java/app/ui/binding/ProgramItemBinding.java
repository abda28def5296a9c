/*
 * Builds typed references to the eleven child views of the guide_channel_list_program_item row.
 * inflate creates the row and delegates to bind, which searches for the children in a fixed order
 * and builds an instance only once all eleven are found. If one is absent, bind stops at it and
 * throws a NullPointerException naming its resource, so a returned binding never holds a null
 * field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Typed handles to a channel row of the mini guide and the zapping list (layout guide_channel_list_program_item): the channel logo, number and lock, the programme picture, title, subtitle, schedule, live mark, progress and the "no programme" text.
 */
public final class ProgramItemBinding implements ViewBinding {
  /**
   * The row's root. bind casts the inflated root to LinearLayout, so a different root type fails
   * with ClassCastException.
   */
  private final LinearLayout rootView;

  public final ImageView guideChannelListProgramItemChannelLogo;
  public final TextView guideChannelListProgramItemChannelNumber;
  public final ImageView guideChannelListProgramItemOptionalChannel;
  public final ImageView guideChannelListProgramItemThumbnail;
  public final View guideChannelListProgramItemChannelNumberHighlight;
  public final TextView guideChannelListProgramItemTitle;
  public final TextView guideChannelListProgramItemSubtitle;
  public final TextView guideChannelListProgramItemSchedule;
  public final ImageView guideChannelListProgramItemLive;
  public final ProgressBar guideChannelListProgramItemProgress;
  public final TextView guideChannelListProgramItemNoData;

  /**
   * Called only from bind, with every argument already checked non-null. The parameter order must
   * match the argument order in bind's return: several parameters share a type, so a swap would
   * still compile.
   */
  private ProgramItemBinding(LinearLayout rootView, ImageView guideChannelListProgramItemChannelLogo, TextView guideChannelListProgramItemChannelNumber, ImageView guideChannelListProgramItemOptionalChannel, ImageView guideChannelListProgramItemThumbnail, View guideChannelListProgramItemChannelNumberHighlight, TextView guideChannelListProgramItemTitle, TextView guideChannelListProgramItemSubtitle, TextView guideChannelListProgramItemSchedule, ImageView guideChannelListProgramItemLive, ProgressBar guideChannelListProgramItemProgress, TextView guideChannelListProgramItemNoData) {
    this.rootView = rootView;
    this.guideChannelListProgramItemChannelLogo = guideChannelListProgramItemChannelLogo;
    this.guideChannelListProgramItemChannelNumber = guideChannelListProgramItemChannelNumber;
    this.guideChannelListProgramItemOptionalChannel = guideChannelListProgramItemOptionalChannel;
    this.guideChannelListProgramItemThumbnail = guideChannelListProgramItemThumbnail;
    this.guideChannelListProgramItemChannelNumberHighlight = guideChannelListProgramItemChannelNumberHighlight;
    this.guideChannelListProgramItemTitle = guideChannelListProgramItemTitle;
    this.guideChannelListProgramItemSubtitle = guideChannelListProgramItemSubtitle;
    this.guideChannelListProgramItemSchedule = guideChannelListProgramItemSchedule;
    this.guideChannelListProgramItemLive = guideChannelListProgramItemLive;
    this.guideChannelListProgramItemProgress = guideChannelListProgramItemProgress;
    this.guideChannelListProgramItemNoData = guideChannelListProgramItemNoData;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating with attach set to false applies parent's layout parameters to the row without
   * adding it. The row is then added only when attachToParent is true, and a null parent in that
   * case throws at addView.
   */
  public static ProgramItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.guide_channel_list_program_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProgramItemBinding bind(View rootView) {
    // id holds the id being searched, so after a break it identifies the first missing view for
    // the message below.
    int id;
    missingId: {
      // Lookups run in a fixed order, and views after the first missing one are never searched.
      id = R.id.guide_channel_list_program_item_channel_logo;
      ImageView guideChannelListProgramItemChannelLogo = ViewBindings.findChildViewById(rootView, id);
      if (guideChannelListProgramItemChannelLogo == null) {
        break missingId;
      }

      id = R.id.guide_channel_list_program_item_channel_number;
      TextView guideChannelListProgramItemChannelNumber = ViewBindings.findChildViewById(rootView, id);
      if (guideChannelListProgramItemChannelNumber == null) {
        break missingId;
      }

      id = R.id.guide_channel_list_program_item_optional_channel;
      ImageView guideChannelListProgramItemOptionalChannel = ViewBindings.findChildViewById(rootView, id);
      if (guideChannelListProgramItemOptionalChannel == null) {
        break missingId;
      }

      id = R.id.guide_channel_list_program_item_thumbnail;
      ImageView guideChannelListProgramItemThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (guideChannelListProgramItemThumbnail == null) {
        break missingId;
      }

      // Typed as plain View, so any view class with this id is accepted. In the typed lookups
      // around it, a view of a mismatched class fails the assignment with ClassCastException.
      id = R.id.guide_channel_list_program_item_channel_number_highlight;
      View guideChannelListProgramItemChannelNumberHighlight = ViewBindings.findChildViewById(rootView, id);
      if (guideChannelListProgramItemChannelNumberHighlight == null) {
        break missingId;
      }

      id = R.id.guide_channel_list_program_item_title;
      TextView guideChannelListProgramItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (guideChannelListProgramItemTitle == null) {
        break missingId;
      }

      id = R.id.guide_channel_list_program_item_subtitle;
      TextView guideChannelListProgramItemSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (guideChannelListProgramItemSubtitle == null) {
        break missingId;
      }

      id = R.id.guide_channel_list_program_item_schedule;
      TextView guideChannelListProgramItemSchedule = ViewBindings.findChildViewById(rootView, id);
      if (guideChannelListProgramItemSchedule == null) {
        break missingId;
      }

      id = R.id.guide_channel_list_program_item_live;
      ImageView guideChannelListProgramItemLive = ViewBindings.findChildViewById(rootView, id);
      if (guideChannelListProgramItemLive == null) {
        break missingId;
      }

      id = R.id.guide_channel_list_program_item_progress;
      ProgressBar guideChannelListProgramItemProgress = ViewBindings.findChildViewById(rootView, id);
      if (guideChannelListProgramItemProgress == null) {
        break missingId;
      }

      // Example: if every view up to the progress bar is present but no_data is absent, the break
      // here leaves id at guide_channel_list_program_item_no_data, and the exception names it.
      id = R.id.guide_channel_list_program_item_no_data;
      TextView guideChannelListProgramItemNoData = ViewBindings.findChildViewById(rootView, id);
      if (guideChannelListProgramItemNoData == null) {
        break missingId;
      }

      // Reached only when all eleven lookups have succeeded.
      return new ProgramItemBinding((LinearLayout) rootView, guideChannelListProgramItemChannelLogo, guideChannelListProgramItemChannelNumber, guideChannelListProgramItemOptionalChannel, guideChannelListProgramItemThumbnail, guideChannelListProgramItemChannelNumberHighlight, guideChannelListProgramItemTitle, guideChannelListProgramItemSubtitle, guideChannelListProgramItemSchedule, guideChannelListProgramItemLive, guideChannelListProgramItemProgress, guideChannelListProgramItemNoData);
    }
    // Reached only via break. getResourceName turns the numeric id into its full
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
