/*
 * Builds typed references to the eleven children of the record_update_dialog layout under a
 * LinearLayout root. These are a ComposeView, channel logo and name, start title, a non-clickable
 * start time, start and end margins, end time, summary, save button and progress bar. inflate
 * creates the tree and passes its root to bind, which searches each child in turn. bind either
 * returns a binding holding them all or throws a NullPointerException with the resource name of
 * the missing one. The binding only holds references and sets no text or listeners.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.gen8.sfr.R;

/**
 * Typed handles to the views of the record_update_dialog layout (app.dashboard.RecordUpdateDialog).
 * All fields are non-null after bind.
 */
public final class RecordUpdateDialogBinding implements ViewBinding {
  /**
   * Root returned by getRoot. bind casts the inflated root to LinearLayout, so a layout with
   * another root type fails with ClassCastException.
   */
  private final LinearLayout rootView;

  /**
   * A ComposeView hosts Compose content inside this view tree; the binding only exposes it.
   */
  public final ComposeView recordUpdateDialogComposeView;

  public final ImageView recordUpdateDialogChannelLogo;

  public final TextView recordUpdateDialogChannelName;

  public final TextView recordUpdateDialogStartTitle;

  public final TextView recordUpdateDialogProgramStartTimeNotClickable;

  public final TextView recordUpdateDialogMarginStart;

  public final TextView recordUpdateDialogProgramEndTime;

  public final TextView recordUpdateDialogMarginEnd;

  public final TextView recordUpdateDialogSummary;

  public final Button recordUpdateDialogSaveBtn;

  public final ProgressBar recordUpdateDialogProgress;

  /**
   * Private, so instances come only from bind. Several parameters are TextViews, so the argument
   * order in bind must match this list exactly, since a swap would still compile.
   */
  private RecordUpdateDialogBinding(LinearLayout rootView, ComposeView recordUpdateDialogComposeView, ImageView recordUpdateDialogChannelLogo, TextView recordUpdateDialogChannelName, TextView recordUpdateDialogStartTitle, TextView recordUpdateDialogProgramStartTimeNotClickable, TextView recordUpdateDialogMarginStart, TextView recordUpdateDialogProgramEndTime, TextView recordUpdateDialogMarginEnd, TextView recordUpdateDialogSummary, Button recordUpdateDialogSaveBtn, ProgressBar recordUpdateDialogProgress) {
    this.rootView = rootView;
    this.recordUpdateDialogComposeView = recordUpdateDialogComposeView;
    this.recordUpdateDialogChannelLogo = recordUpdateDialogChannelLogo;
    this.recordUpdateDialogChannelName = recordUpdateDialogChannelName;
    this.recordUpdateDialogStartTitle = recordUpdateDialogStartTitle;
    this.recordUpdateDialogProgramStartTimeNotClickable = recordUpdateDialogProgramStartTimeNotClickable;
    this.recordUpdateDialogMarginStart = recordUpdateDialogMarginStart;
    this.recordUpdateDialogProgramEndTime = recordUpdateDialogProgramEndTime;
    this.recordUpdateDialogMarginEnd = recordUpdateDialogMarginEnd;
    this.recordUpdateDialogSummary = recordUpdateDialogSummary;
    this.recordUpdateDialogSaveBtn = recordUpdateDialogSaveBtn;
    this.recordUpdateDialogProgress = recordUpdateDialogProgress;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static RecordUpdateDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The tree is inflated unattached, so parent only supplies layout parameters. It is added to
    // parent afterwards when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.record_update_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The first missing view, in this order, is the one reported.
   */
  public static RecordUpdateDialogBinding bind(View rootView) {
    // id is reassigned before each lookup, so when a break leaves the block it still holds the id
    // that was not found.
    int id;
    missingId: {
      // If the ComposeView is missing, the break happens before any other view is searched.
      id = R.id.record_update_dialog_compose_view;
      ComposeView recordUpdateDialogComposeView = ViewBindings.findChildViewById(rootView, id);
      if (recordUpdateDialogComposeView == null) {
        break missingId;
      }

      id = R.id.record_update_dialog_channel_logo;
      ImageView recordUpdateDialogChannelLogo = ViewBindings.findChildViewById(rootView, id);
      if (recordUpdateDialogChannelLogo == null) {
        break missingId;
      }

      id = R.id.record_update_dialog_channel_name;
      TextView recordUpdateDialogChannelName = ViewBindings.findChildViewById(rootView, id);
      if (recordUpdateDialogChannelName == null) {
        break missingId;
      }

      id = R.id.record_update_dialog_start_title;
      TextView recordUpdateDialogStartTitle = ViewBindings.findChildViewById(rootView, id);
      if (recordUpdateDialogStartTitle == null) {
        break missingId;
      }

      id = R.id.record_update_dialog_program_start_time_not_clickable;
      TextView recordUpdateDialogProgramStartTimeNotClickable = ViewBindings.findChildViewById(rootView, id);
      if (recordUpdateDialogProgramStartTimeNotClickable == null) {
        break missingId;
      }

      id = R.id.record_update_dialog_margin_start;
      TextView recordUpdateDialogMarginStart = ViewBindings.findChildViewById(rootView, id);
      if (recordUpdateDialogMarginStart == null) {
        break missingId;
      }

      id = R.id.record_update_dialog_program_end_time;
      TextView recordUpdateDialogProgramEndTime = ViewBindings.findChildViewById(rootView, id);
      if (recordUpdateDialogProgramEndTime == null) {
        break missingId;
      }

      id = R.id.record_update_dialog_margin_end;
      TextView recordUpdateDialogMarginEnd = ViewBindings.findChildViewById(rootView, id);
      if (recordUpdateDialogMarginEnd == null) {
        break missingId;
      }

      id = R.id.record_update_dialog_summary;
      TextView recordUpdateDialogSummary = ViewBindings.findChildViewById(rootView, id);
      if (recordUpdateDialogSummary == null) {
        break missingId;
      }

      // Typed as Button, so a view of another class under this id fails this assignment with
      // ClassCastException rather than at the null check.
      id = R.id.record_update_dialog_save_btn;
      Button recordUpdateDialogSaveBtn = ViewBindings.findChildViewById(rootView, id);
      if (recordUpdateDialogSaveBtn == null) {
        break missingId;
      }

      // Example: if every view but the progress bar is present, this is the break taken, id equals
      // record_update_dialog_progress, and the message names that resource.
      id = R.id.record_update_dialog_progress;
      ProgressBar recordUpdateDialogProgress = ViewBindings.findChildViewById(rootView, id);
      if (recordUpdateDialogProgress == null) {
        break missingId;
      }

      // Reached only after all eleven checks pass.
      return new RecordUpdateDialogBinding((LinearLayout) rootView, recordUpdateDialogComposeView, recordUpdateDialogChannelLogo, recordUpdateDialogChannelName, recordUpdateDialogStartTitle, recordUpdateDialogProgramStartTimeNotClickable, recordUpdateDialogMarginStart, recordUpdateDialogProgramEndTime, recordUpdateDialogMarginEnd, recordUpdateDialogSummary, recordUpdateDialogSaveBtn, recordUpdateDialogProgress);
    }
    // Reached only via break. getResourceName converts the id into its package:type/entry form for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
