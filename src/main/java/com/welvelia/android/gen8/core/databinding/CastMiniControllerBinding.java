/*
 * Wraps a layout whose root is itself the container of the mini controller fragment, so the root
 * and the castMiniController field are one view. inflate builds the view and hands it to bind,
 * which checks its type.
 */
package com.welvelia.android.gen8.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.welvelia.android.gen8.sfr.R;

/**
 * Typed handle to the Cast mini controller of the main screen (layout cast_mini_controller): the
 * container of the mini controller fragment.
 */
public final class CastMiniControllerBinding implements ViewBinding {
  private final FragmentContainerView rootView;

  public final FragmentContainerView castMiniController;

  private CastMiniControllerBinding(FragmentContainerView rootView) {
    this.rootView = rootView;
    this.castMiniController = rootView;
  }

  @Override
  public FragmentContainerView getRoot() {
    return rootView;
  }

  public static CastMiniControllerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates unattached and adds the view afterwards, so the returned root is the new view even
    // when attaching. Attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.cast_mini_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CastMiniControllerBinding bind(View rootView) {
    // A view of any other type is refused with the same missing-view error.
    if (!(rootView instanceof FragmentContainerView)) {
      throw new NullPointerException("Missing required view with ID: cast_mini_controller");
    }
    return new CastMiniControllerBinding((FragmentContainerView) rootView);
  }
}
