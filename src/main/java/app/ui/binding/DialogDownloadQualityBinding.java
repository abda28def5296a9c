/*
 * Binds the title and quality list of an inflated download quality sheet to final fields. inflate
 * builds the tree and passes its root to bind, which finds both views or throws naming the first
 * one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Typed handles to the download quality sheet (layout dialog_download_quality): the title of the
 * content and the list of the qualities it can be downloaded in.
 */
public final class DialogDownloadQualityBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView downloadQualityDialogTitle;

  public final RecyclerView downloadQualityDialogList;

  private DialogDownloadQualityBinding(LinearLayout rootView, TextView downloadQualityDialogTitle,
      RecyclerView downloadQualityDialogList) {
    this.rootView = rootView;
    this.downloadQualityDialogTitle = downloadQualityDialogTitle;
    this.downloadQualityDialogList = downloadQualityDialogList;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached so that the layout's root is returned, then adds it to parent only when
   * attachToParent is true, which needs a non-null parent.
   */
  public static DialogDownloadQualityBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_download_quality, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogDownloadQualityBinding bind(View rootView) {
    int id;
    // The title is looked up first, so when both views are missing the message names
    // download_quality_dialog_title and the list is never searched.
    missingId: {
      id = R.id.download_quality_dialog_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.download_quality_dialog_list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout; the cast throws ClassCastException otherwise.
      return new DialogDownloadQualityBinding((LinearLayout) rootView, title, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
