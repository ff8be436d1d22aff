/*
 * Wraps one item_asset card, giving typed access to its remove button and five text views. An
 * instance comes only from bind: the inflate methods build the card first and then call it. bind
 * checks the six children in a fixed order and throws, naming the id, at the first one it cannot
 * find. Because the constructor is private, no half-filled instance can exist.
 */
package com.valdania.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.valdania.wallet.R;

/**
 * getRoot returns the MaterialCardView that the whole item is drawn in.
 */
public final class ItemAssetBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton btnRemoveAsset;

  @NonNull
  public final TextView tvAssetBalance;

  @NonNull
  public final TextView tvAssetContract;

  @NonNull
  public final TextView tvAssetName;

  @NonNull
  public final TextView tvAssetSymbol;

  @NonNull
  public final TextView tvAssetSymbolBadge;

  /**
   * Private constructor. Its seven parameters are the root followed by the six children, in the
   * same order that bind looks them up.
   */
  private ItemAssetBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageButton btnRemoveAsset, @NonNull TextView tvAssetBalance,
      @NonNull TextView tvAssetContract, @NonNull TextView tvAssetName,
      @NonNull TextView tvAssetSymbol, @NonNull TextView tvAssetSymbolBadge) {
    this.rootView = rootView;
    this.btnRemoveAsset = btnRemoveAsset;
    this.tvAssetBalance = tvAssetBalance;
    this.tvAssetContract = tvAssetContract;
    this.tvAssetName = tvAssetName;
    this.tvAssetSymbol = tvAssetSymbol;
    this.tvAssetSymbolBadge = tvAssetSymbolBadge;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAssetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAssetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so the item's root view comes back with LayoutParams from
    // the parent.
    View root = inflater.inflate(R.layout.item_asset, parent, false);
    // Adds the view only when asked, so a null parent is fine as long as attachToParent is false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAssetBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // The lookup order decides which id is reported when several are missing. For example, if both
    // tvAssetName and tvAssetSymbol are absent, the break happens at tvAssetName, which is the
    // fourth check, and only that name reaches the exception message.
    missingId: {
      id = R.id.btnRemoveAsset;
      ImageButton btnRemoveAsset = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveAsset == null) {
        break missingId;
      }

      id = R.id.tvAssetBalance;
      TextView tvAssetBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvAssetBalance == null) {
        break missingId;
      }

      id = R.id.tvAssetContract;
      TextView tvAssetContract = ViewBindings.findChildViewById(rootView, id);
      if (tvAssetContract == null) {
        break missingId;
      }

      id = R.id.tvAssetName;
      TextView tvAssetName = ViewBindings.findChildViewById(rootView, id);
      if (tvAssetName == null) {
        break missingId;
      }

      id = R.id.tvAssetSymbol;
      TextView tvAssetSymbol = ViewBindings.findChildViewById(rootView, id);
      if (tvAssetSymbol == null) {
        break missingId;
      }

      id = R.id.tvAssetSymbolBadge;
      TextView tvAssetSymbolBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvAssetSymbolBadge == null) {
        break missingId;
      }

      // Runs after all six children are found. Casting to MaterialCardView throws if the root has
      // another type.
      return new ItemAssetBinding((MaterialCardView) rootView, btnRemoveAsset, tvAssetBalance,
          tvAssetContract, tvAssetName, tvAssetSymbol, tvAssetSymbolBadge);
    }
    // getResourceName converts the stored id to its package:type/entry name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
