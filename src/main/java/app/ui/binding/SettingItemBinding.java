/*
 * Holds the three views of one settings row and the row's LinearLayout root. inflate creates the
 * row from its layout and hands it to bind, which looks each child up by ID and builds the binding
 * only when all three are found; otherwise it throws, naming the first view it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.gen8.sfr.R;

/**
 * Typed handles to the track_setting_item layout: one row of the player's settings list, with a
 * label, a value and a switch.
 */
public final class SettingItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView settingsEntryLabel;

  public final TextView settingsEntryValue;

  public final SwitchCompat settingsEntrySwitch;

  private SettingItemBinding(LinearLayout rootView, TextView settingsEntryLabel,
      TextView settingsEntryValue, SwitchCompat settingsEntrySwitch) {
    this.rootView = rootView;
    this.settingsEntryLabel = settingsEntryLabel;
    this.settingsEntryValue = settingsEntryValue;
    this.settingsEntrySwitch = settingsEntrySwitch;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static SettingItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with false gives the root the parent's layout params without adding it; it is
    // added below only when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.track_setting_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SettingItemBinding bind(View rootView) {
    int id;
    // id is set before each lookup, so after a break it still holds the ID that failed, for
    // example settings_entry_value when the label exists but the value does not.
    missingId: {
      id = R.id.settings_entry_label;
      TextView settingsEntryLabel = ViewBindings.findChildViewById(rootView, id);
      if (settingsEntryLabel == null) {
        break missingId;
      }
      id = R.id.settings_entry_value;
      TextView settingsEntryValue = ViewBindings.findChildViewById(rootView, id);
      if (settingsEntryValue == null) {
        break missingId;
      }
      id = R.id.settings_entry_switch;
      SwitchCompat settingsEntrySwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsEntrySwitch == null) {
        break missingId;
      }
      // rootView must itself be a LinearLayout; any other root fails the cast.
      return new SettingItemBinding((LinearLayout) rootView, settingsEntryLabel,
          settingsEntryValue, settingsEntrySwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
