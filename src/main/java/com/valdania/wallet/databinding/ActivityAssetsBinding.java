/*
 * Binds the assets screen layout to typed fields, so callers reach the app bar, back button,
 * empty-state panel, add-asset button and asset list without repeated lookups. Both inflate
 * overloads build the view tree and hand its root to bind. bind resolves each required child id in
 * a fixed order and builds the holder only when all five are found. Otherwise it throws, naming
 * the first id it could not find.
 */
package com.valdania.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.valdania.wallet.R;

public final class ActivityAssetsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final ExtendedFloatingActionButton fabAddAsset;

  @NonNull
  public final RecyclerView rvAssets;

  private ActivityAssetsBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull ImageButton btnBack, @NonNull LinearLayout emptyState,
      @NonNull ExtendedFloatingActionButton fabAddAsset, @NonNull RecyclerView rvAssets) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.btnBack = btnBack;
    this.emptyState = emptyState;
    this.fabAddAsset = fabAddAsset;
    this.rvAssets = rvAssets;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAssetsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout attributes are not resolved against any
    // container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAssetsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, and attaching is done by addView below. This keeps the
    // returned view as the layout's own root. A true attachToParent with a null parent fails at
    // addView, so callers must pass a parent in that case.
    View root = inflater.inflate(R.layout.activity_assets, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAssetsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before searching, so when a lookup returns null and the
    // break leaves the labelled block, id names exactly that view. For example, if appBar and
    // btnBack are found but emptyState is not, id is R.id.emptyState at the throw.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.fabAddAsset;
      ExtendedFloatingActionButton fabAddAsset = ViewBindings.findChildViewById(rootView, id);
      if (fabAddAsset == null) {
        break missingId;
      }

      id = R.id.rvAssets;
      RecyclerView rvAssets = ViewBindings.findChildViewById(rootView, id);
      if (rvAssets == null) {
        break missingId;
      }

      return new ActivityAssetsBinding((CoordinatorLayout) rootView, appBar, btnBack, emptyState,
          fabAddAsset, rvAssets);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
