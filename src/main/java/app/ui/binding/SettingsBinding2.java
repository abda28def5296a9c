/*
 * Binds a settings screen whose root is a ScrollView rather than a ConstraintLayout, exposing a
 * ComposeView, a close button, a check box, a save button and many text views. inflate builds the
 * settings2 layout and passes its root to bind. bind requires nineteen children by id and throws a
 * NullPointerException naming the first one missing. The last three ids are read from a separate R
 * class instead of ResourceIdsGroupW, but are looked up and checked the same way.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.base.ResourceIdsGroupW;
import app.base.ResourceIdsGroupY;

public final class SettingsBinding2 implements ViewBinding {
  /**
   * Typed ScrollView, so getRoot returns ScrollView and the cast in bind must match the layout's
   * actual root.
   */
  private final ScrollView rootView;

  /**
   * A Compose host view; the binding only holds the reference and sets no content on it.
   */
  public final ComposeView composeView;

  public final ImageButton closeButton;

  public final TextView headerText;

  public final TextView labelText;

  public final TextView valueText;

  public final TextView descriptionText;

  /**
   * Found by id as a child, unlike the root-level layouts of the other bindings here, so it is a
   * descendant distinct from the root.
   */
  public final ConstraintLayout optionsLayout;

  public final TextView primaryText;

  public final TextView secondaryText;

  public final TextView tertiaryText;

  public final TextView quaternaryText;

  public final CheckBox enableCheckBox;

  public final Button saveButton;

  public final TextView noteText;

  public final TextView footerText;

  public final TextView versionText;

  /**
   * Typed as plain View, so any view class carrying this id is accepted.
   */
  public final View recordCreateDialogMarginLayout;

  public final TextView recordCreateDialogMarginStart;

  public final TextView recordCreateDialogMarginEnd;

  /**
   * Receives only non-null views, since bind reaches it after all nineteen checks pass.
   */
  private SettingsBinding2(ScrollView rootView, ComposeView composeView,
      ImageButton closeButton, TextView headerText, TextView labelText,
      TextView valueText, TextView descriptionText,
      ConstraintLayout optionsLayout, TextView primaryText,
      TextView secondaryText, TextView tertiaryText,
      TextView quaternaryText, CheckBox enableCheckBox, Button saveButton,
      TextView noteText, TextView footerText, TextView versionText,
      View recordCreateDialogMarginLayout, TextView recordCreateDialogMarginStart,
      TextView recordCreateDialogMarginEnd) {
    this.rootView = rootView;
    this.composeView = composeView;
    this.closeButton = closeButton;
    this.headerText = headerText;
    this.labelText = labelText;
    this.valueText = valueText;
    this.descriptionText = descriptionText;
    this.optionsLayout = optionsLayout;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
    this.tertiaryText = tertiaryText;
    this.quaternaryText = quaternaryText;
    this.enableCheckBox = enableCheckBox;
    this.saveButton = saveButton;
    this.noteText = noteText;
    this.footerText = footerText;
    this.versionText = versionText;
    this.recordCreateDialogMarginLayout = recordCreateDialogMarginLayout;
    this.recordCreateDialogMarginStart = recordCreateDialogMarginStart;
    this.recordCreateDialogMarginEnd = recordCreateDialogMarginEnd;
  }

  /**
   * The covariant return narrows ViewBinding's View to ScrollView, so callers get the scroll
   * container without a cast.
   */
  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With attachToParent true, parent must be non-null: the root is inflated against parent for
   * layout params, then added with addView.
   */
  public static SettingsBinding2 inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(ResourceIdsGroupY.settings2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups follow declaration order, and each stores its id before searching, so a failed check
   * leaves id pointing at the missing view. findChildViewById's generic return is cast to the
   * declared type, so a view found under the right id but of another class throws
   * ClassCastException instead.
   */
  public static SettingsBinding2 bind(View rootView) {
    int id;
    missingId: {
      id = ResourceIdsGroupW.settings_compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.settings_close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.settings_header;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.settings_label;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.settings_value;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.settings_description;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.settings_options;
      ConstraintLayout optionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (optionsLayout == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.settings_primary;
      TextView primaryText = ViewBindings.findChildViewById(rootView, id);
      if (primaryText == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.settings_secondary;
      TextView secondaryText = ViewBindings.findChildViewById(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.settings_tertiary;
      TextView tertiaryText = ViewBindings.findChildViewById(rootView, id);
      if (tertiaryText == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.settings_quaternary;
      TextView quaternaryText = ViewBindings.findChildViewById(rootView, id);
      if (quaternaryText == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.settings_enable_check_box;
      CheckBox enableCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (enableCheckBox == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.settings_save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.settings_note;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.settings_footer;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.settings_version;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // These three ids come from another R class but share the same id variable, so a missing one
      // is reported by getResourceName like the rest.
      id = com.welvelia.android.gen8.sfr.R.id.record_create_dialog_margin_layout;
      View recordCreateDialogMarginLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordCreateDialogMarginLayout == null) {
        break missingId;
      }

      id = com.welvelia.android.gen8.sfr.R.id.record_create_dialog_margin_start;
      TextView recordCreateDialogMarginStart = ViewBindings.findChildViewById(rootView, id);
      if (recordCreateDialogMarginStart == null) {
        break missingId;
      }

      id = com.welvelia.android.gen8.sfr.R.id.record_create_dialog_margin_end;
      TextView recordCreateDialogMarginEnd = ViewBindings.findChildViewById(rootView, id);
      if (recordCreateDialogMarginEnd == null) {
        break missingId;
      }

      // The ScrollView cast is the last step, reached only when all nineteen children exist; a
      // root of another class then throws ClassCastException rather than the missing-view error.
      return new SettingsBinding2((ScrollView) rootView, composeView, closeButton, headerText,
          labelText, valueText, descriptionText, optionsLayout, primaryText, secondaryText,
          tertiaryText, quaternaryText, enableCheckBox, saveButton, noteText, footerText,
          versionText, recordCreateDialogMarginLayout, recordCreateDialogMarginStart,
          recordCreateDialogMarginEnd);
    }
    // For example, with every view present except the one under settings_save_button, the message
    // names that id, and note, footer, version and the three later ids are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
