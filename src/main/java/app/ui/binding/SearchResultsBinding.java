/*
 * Binds the search results screen: a header, a SearchEditText input, a RecyclerView of results, a
 * card with its own nested binding and several supporting views. inflate creates the layout and
 * delegates to bind, which checks ten children by id in order and throws on the first absent one.
 * The card content is exposed as a CardContentBinding rather than a raw view, so its inner views
 * are reached through that object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.welvelia.android.gen8.core.app.widget.SearchEditText;

import app.base.ResourceIdsGroupW;
import app.base.ResourceIdsGroupY;

public final class SearchResultsBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so any view class with this id satisfies the lookup.
   */
  public final View headerView;

  public final SearchEditText searchInput;

  public final RecyclerView resultsList;

  public final ImageView imageView;

  public final CoordinatorLayout coordinatorLayout;

  public final TextView titleText;

  public final ProgressBar progressBar;

  public final MaterialCardView cardView;

  /**
   * Nested binding; reach the card content's own views through it rather than by searching this
   * root.
   */
  public final CardContentBinding cardContent;

  public final Guideline guideline;

  /**
   * Same object as the private root returned by getRoot.
   */
  public final ConstraintLayout contentLayout;

  private SearchResultsBinding(ConstraintLayout rootView, View headerView,
      SearchEditText searchInput, RecyclerView resultsList,
      ImageView imageView, CoordinatorLayout coordinatorLayout,
      TextView titleText, ProgressBar progressBar,
      MaterialCardView cardView, CardContentBinding cardContent,
      Guideline guideline, ConstraintLayout contentLayout) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.searchInput = searchInput;
    this.resultsList = resultsList;
    this.imageView = imageView;
    this.coordinatorLayout = coordinatorLayout;
    this.titleText = titleText;
    this.progressBar = progressBar;
    this.cardView = cardView;
    this.cardContent = cardContent;
    this.guideline = guideline;
    this.contentLayout = contentLayout;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Needs a non-null parent when attachToParent is true, since the root is added with
   * parent.addView after an unattached inflate.
   */
  public static SearchResultsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(ResourceIdsGroupY.search_results, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SearchResultsBinding bind(View rootView) {
    int id;
    missingId: {
      id = ResourceIdsGroupW.search_results_header;
      View headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.search_results_input;
      SearchEditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.search_results_list;
      RecyclerView resultsList = ViewBindings.findChildViewById(rootView, id);
      if (resultsList == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.search_results_image;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.search_results_coordinator;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.search_results_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.search_results_progress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ResourceIdsGroupW.search_results_card;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // The card content is looked up and null-checked here like any other child, so its absence
      // is reported with this id before CardContentBinding.bind is called.
      id = ResourceIdsGroupW.search_results_card_content;
      View cardContent = ViewBindings.findChildViewById(rootView, id);
      if (cardContent == null) {
        break missingId;
      }
      // Only the binding made from the card content is kept, not the raw view. Any checks on that
      // view's own children happen inside CardContentBinding.bind.
      CardContentBinding binding_cardContent = CardContentBinding.bind(cardContent);

      // If CardContentBinding.bind throws, that exception leaves this method before the guideline
      // is checked.
      id = ResourceIdsGroupW.search_results_guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      // findChildViewById searches only descendants, so the root is obtained by cast, which throws
      // ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      return new SearchResultsBinding((ConstraintLayout) rootView, headerView, searchInput,
          resultsList, imageView, coordinatorLayout, titleText, progressBar, cardView,
          binding_cardContent, guideline, contentLayout);
    }
    // id still holds the last value assigned before the break, for example search_results_card
    // when the card is the first view absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
