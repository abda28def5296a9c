/*
 * Builds typed references to the three children of the fragment_details layout: its list, its
 * elevation view and its progress bar. inflate creates the tree and delegates to bind, which finds
 * each child by id and builds an instance only once all three exist.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Typed handles to the views of the content detail list (layout fragment_details): the list, the
 * shadow shown once it is scrolled, and the loading indicator.
 */
public final class FragmentDetailsBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final RecyclerView fipDetailsFragmentRecycler;

  public final View fipDetailsFragmentElevation;

  public final ProgressBar fipDetailsFragmentProgress;

  private FragmentDetailsBinding(FrameLayout rootView, RecyclerView fipDetailsFragmentRecycler,
      View fipDetailsFragmentElevation, ProgressBar fipDetailsFragmentProgress) {
    this.rootView = rootView;
    this.fipDetailsFragmentRecycler = fipDetailsFragmentRecycler;
    this.fipDetailsFragmentElevation = fipDetailsFragmentElevation;
    this.fipDetailsFragmentProgress = fipDetailsFragmentProgress;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The view is inflated unattached and added to parent only when attachToParent is true; in that
   * case parent must be non-null.
   */
  public static FragmentDetailsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentDetailsBinding bind(View rootView) {
    RecyclerView recycler = ViewBindings.findChildViewById(rootView, R.id.fip_details_fragment_recycler);
    View elevation = ViewBindings.findChildViewById(rootView, R.id.fip_details_fragment_elevation);
    ProgressBar progress = ViewBindings.findChildViewById(rootView, R.id.fip_details_fragment_progress);
    // The three lookups all run first and one combined check follows, so the exception text names
    // no particular view.
    if (recycler == null || elevation == null || progress == null) {
      throw new NullPointerException("Missing required view in fragment_details");
    }
    // A root other than FrameLayout throws ClassCastException here.
    return new FragmentDetailsBinding((FrameLayout) rootView, recycler, elevation, progress);
  }
}
