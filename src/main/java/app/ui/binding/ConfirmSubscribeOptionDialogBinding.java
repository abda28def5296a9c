/*
 * Binds the twelve views of the option subscription confirmation to final fields, so the dialog
 * code can fill its texts, handle its two buttons and show progress without lookups of its own.
 * inflate builds the view tree and passes its root to bind. bind looks up all twelve views before
 * checking any of them, then either builds the binding or throws. Every field is final and set
 * once in the private constructor, so a binding stays tied to the tree it was made from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Typed handle to the views of the TV option subscription confirmation (layout confirm_subscribe_option_dialog).
 */
public final class ConfirmSubscribeOptionDialogBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final Button confirmSubscribeOptionDialogCloseButton;
  public final TextView confirmSubscribeOptionDialogTitle;
  public final TextView confirmSubscribeOptionDialogServiceLabel;
  public final TextView confirmSubscribeOptionDialogStarterOptionCommitment;
  public final TextView confirmSubscribeOptionDialogStarterOptionCrossedOutPrice;
  public final TextView confirmSubscribeOptionDialogStarterOptionPrimaryPrice;
  public final TextView confirmSubscribeOptionDialogStarterOptionSecondaryPrice;
  public final TextView confirmSubscribeOptionDialogImpacts;
  public final TextView confirmSubscribeOptionDialogWaiver;
  public final TextView confirmSubscribeOptionDialogCgvLink;
  public final Button confirmSubscribeOptionDialogConfirmButton;
  public final ProgressBar confirmSubscribeOptionDialogProgressBar;

  /**
   * The parameters come in the same order as the fields they fill, and bind passes them by
   * position, so adding a view means changing both lists together.
   */
  private ConfirmSubscribeOptionDialogBinding(LinearLayout rootView, Button closeButton, TextView title, TextView serviceLabel, TextView starterOptionCommitment, TextView starterOptionCrossedOutPrice, TextView starterOptionPrimaryPrice, TextView starterOptionSecondaryPrice, TextView impacts, TextView waiver, TextView cgvLink, Button confirmButton, ProgressBar progressBar) {
    this.rootView = rootView;
    this.confirmSubscribeOptionDialogCloseButton = closeButton;
    this.confirmSubscribeOptionDialogTitle = title;
    this.confirmSubscribeOptionDialogServiceLabel = serviceLabel;
    this.confirmSubscribeOptionDialogStarterOptionCommitment = starterOptionCommitment;
    this.confirmSubscribeOptionDialogStarterOptionCrossedOutPrice = starterOptionCrossedOutPrice;
    this.confirmSubscribeOptionDialogStarterOptionPrimaryPrice = starterOptionPrimaryPrice;
    this.confirmSubscribeOptionDialogStarterOptionSecondaryPrice = starterOptionSecondaryPrice;
    this.confirmSubscribeOptionDialogImpacts = impacts;
    this.confirmSubscribeOptionDialogWaiver = waiver;
    this.confirmSubscribeOptionDialogCgvLink = cgvLink;
    this.confirmSubscribeOptionDialogConfirmButton = confirmButton;
    this.confirmSubscribeOptionDialogProgressBar = progressBar;
  }

  /**
   * Returns the root from bind, which is the view the dialog shows.
   */
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The root is attached by hand after a detached inflate, so the returned view is always the
   * layout's root; attachToParent true needs a non-null parent.
   */
  public static ConfirmSubscribeOptionDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.confirm_subscribe_option_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ConfirmSubscribeOptionDialogBinding bind(View rootView) {
    // All twelve lookups run even when an early one fails, because the null check comes only after
    // the last one.
    Button closeButton = ViewBindings.findChildViewById(rootView, R.id.confirm_subscribe_option_dialog_close_button);
    TextView title = ViewBindings.findChildViewById(rootView, R.id.confirm_subscribe_option_dialog_title);
    TextView serviceLabel = ViewBindings.findChildViewById(rootView, R.id.confirm_subscribe_option_dialog_service_label);
    TextView starterOptionCommitment = ViewBindings.findChildViewById(rootView, R.id.confirm_subscribe_option_dialog_starter_option_commitment);
    TextView starterOptionCrossedOutPrice = ViewBindings.findChildViewById(rootView, R.id.confirm_subscribe_option_dialog_starter_option_crossed_out_price);
    TextView starterOptionPrimaryPrice = ViewBindings.findChildViewById(rootView, R.id.confirm_subscribe_option_dialog_starter_option_primary_price);
    TextView starterOptionSecondaryPrice = ViewBindings.findChildViewById(rootView, R.id.confirm_subscribe_option_dialog_starter_option_secondary_price);
    TextView impacts = ViewBindings.findChildViewById(rootView, R.id.confirm_subscribe_option_dialog_impacts);
    TextView waiver = ViewBindings.findChildViewById(rootView, R.id.confirm_subscribe_option_dialog_waiver);
    TextView cgvLink = ViewBindings.findChildViewById(rootView, R.id.confirm_subscribe_option_dialog_cgv_link);
    Button confirmButton = ViewBindings.findChildViewById(rootView, R.id.confirm_subscribe_option_dialog_confirm_button);
    ProgressBar progressBar = ViewBindings.findChildViewById(rootView, R.id.confirm_subscribe_option_dialog_progress_bar);
    // A single missing view fails the whole bind. The message names the layout but not which of
    // the twelve views was absent, so finding it means checking the layout's ids one by one.
    if (closeButton == null || title == null || serviceLabel == null || starterOptionCommitment == null || starterOptionCrossedOutPrice == null || starterOptionPrimaryPrice == null || starterOptionSecondaryPrice == null || impacts == null || waiver == null || cgvLink == null || confirmButton == null || progressBar == null) {
      throw new NullPointerException("Missing required view in confirm_subscribe_option_dialog");
    }
    // The cast requires a LinearLayout root; a root of another type throws ClassCastException
    // rather than the NullPointerException above.
    return new ConfirmSubscribeOptionDialogBinding((LinearLayout) rootView, closeButton, title, serviceLabel, starterOptionCommitment, starterOptionCrossedOutPrice, starterOptionPrimaryPrice, starterOptionSecondaryPrice, impacts, waiver, cgvLink, confirmButton, progressBar);
  }
}
