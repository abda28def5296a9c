/*
 * Wraps the item_download_quality layout: a FrameLayout root holding the quality label TextView,
 * which bind finds by id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Typed handles to a row of the download quality sheet (layout item_download_quality): the
 * quality's label.
 */
public final class ItemDownloadQualityBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final TextView downloadQualityItemText;

  private ItemDownloadQualityBinding(FrameLayout rootView, TextView downloadQualityItemText) {
    this.rootView = rootView;
    this.downloadQualityItemText = downloadQualityItemText;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ItemDownloadQualityBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_download_quality, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemDownloadQualityBinding bind(View rootView) {
    // Keeps the id in a local so that, if the lookup fails, the same id can be turned into its
    // resource name for the message.
    int id = R.id.download_quality_item_text;
    TextView text = ViewBindings.findChildViewById(rootView, id);
    if (text == null) {
      // getResourceName gives the full package:type/entry form of the id, so the exception names
      // the exact missing view.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // A root that is not a FrameLayout throws ClassCastException here.
    return new ItemDownloadQualityBinding((FrameLayout) rootView, text);
  }
}
