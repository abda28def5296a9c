/*
 * Wraps a layout whose root is a RecyclerView. inflate creates it and passes it to bind, which
 * checks it and exposes the same view both as root and as recyclerView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * Typed handle to the track_settings_list layout of the player's settings dialog: its root is the
 * list of setting entries.
 */
public final class SettingsBinding implements ViewBinding {
  private final RecyclerView rootView;

  public final RecyclerView recyclerView;

  private SettingsBinding(RecyclerView rootView, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  public RecyclerView getRoot() {
    return rootView;
  }

  public static SettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated with false so layout params come from the parent while adding it is left to the
    // attachToParent check.
    View root = inflater.inflate(com.welvelia.android.gen8.sfr.R.layout.track_settings_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SettingsBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // No child lookup is needed because the root is the list, so both fields hold this one object;
    // a root of another type fails the cast.
    RecyclerView recyclerView = (RecyclerView) rootView;
    return new SettingsBinding(recyclerView, recyclerView);
  }
}
