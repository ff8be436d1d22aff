/*
 * Binds the sheet_add_asset layout: an address input with its TextInputLayout, a scan button, a
 * confirm button, a progress indicator and a preview card with five text views. inflate creates
 * the LinearLayout tree and hands it to bind. bind finds each of the eleven children in a fixed
 * order before it calls the private constructor. The first id that cannot be found stops the
 * process and is named in the thrown exception.
 */
package com.valdania.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.valdania.wallet.R;

public final class SheetAddAssetBinding implements ViewBinding {
  /**
   * Root of the sheet, returned by getRoot as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like every public field here, it is filled by bind from the R.id of the same name and is never
   * null in a built instance.
   */
  @NonNull
  public final MaterialButton btnAddConfirm;

  @NonNull
  public final ImageButton btnScanAsset;

  @NonNull
  public final TextInputEditText etAssetAddress;

  @NonNull
  public final MaterialCardView previewCard;

  /**
   * Typed as LinearProgressIndicator, so its progress methods are available without a cast.
   */
  @NonNull
  public final LinearProgressIndicator progressLookup;

  @NonNull
  public final TextInputLayout tilAssetAddress;

  @NonNull
  public final TextView tvPreviewContract;

  @NonNull
  public final TextView tvPreviewDecimals;

  @NonNull
  public final TextView tvPreviewName;

  @NonNull
  public final TextView tvPreviewSymbol;

  @NonNull
  public final TextView tvPreviewType;

  /**
   * Private. Its parameter order matches both the field order and the lookup order in bind.
   */
  private SheetAddAssetBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnAddConfirm,
      @NonNull ImageButton btnScanAsset, @NonNull TextInputEditText etAssetAddress,
      @NonNull MaterialCardView previewCard, @NonNull LinearProgressIndicator progressLookup,
      @NonNull TextInputLayout tilAssetAddress, @NonNull TextView tvPreviewContract,
      @NonNull TextView tvPreviewDecimals, @NonNull TextView tvPreviewName,
      @NonNull TextView tvPreviewSymbol, @NonNull TextView tvPreviewType) {
    this.rootView = rootView;
    this.btnAddConfirm = btnAddConfirm;
    this.btnScanAsset = btnScanAsset;
    this.etAssetAddress = etAssetAddress;
    this.previewCard = previewCard;
    this.progressLookup = progressLookup;
    this.tilAssetAddress = tilAssetAddress;
    this.tvPreviewContract = tvPreviewContract;
    this.tvPreviewDecimals = tvPreviewDecimals;
    this.tvPreviewName = tvPreviewName;
    this.tvPreviewSymbol = tvPreviewSymbol;
    this.tvPreviewType = tvPreviewType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetAddAssetBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and attachToParent false, so the caller must add
    // the root to a container if it should be shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetAddAssetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns this layout's root, which bind needs,
    // rather than the parent.
    View root = inflater.inflate(R.layout.sheet_add_asset, parent, false);
    // With a null parent this branch would fail, so callers pass true only together with a
    // container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetAddAssetBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Eleven lookups in a row, and the first null ends the search. For example, if previewCard and
    // tvPreviewType are both missing, the three earlier lookups succeed and the break happens at
    // previewCard, so tvPreviewType is never looked up or reported.
    missingId: {
      id = R.id.btnAddConfirm;
      MaterialButton btnAddConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnAddConfirm == null) {
        break missingId;
      }

      id = R.id.btnScanAsset;
      ImageButton btnScanAsset = ViewBindings.findChildViewById(rootView, id);
      if (btnScanAsset == null) {
        break missingId;
      }

      id = R.id.etAssetAddress;
      TextInputEditText etAssetAddress = ViewBindings.findChildViewById(rootView, id);
      if (etAssetAddress == null) {
        break missingId;
      }

      id = R.id.previewCard;
      MaterialCardView previewCard = ViewBindings.findChildViewById(rootView, id);
      if (previewCard == null) {
        break missingId;
      }

      id = R.id.progressLookup;
      // Returns null when no descendant has this id, which sends control to the exception code
      // below the block.
      LinearProgressIndicator progressLookup = ViewBindings.findChildViewById(rootView, id);
      if (progressLookup == null) {
        break missingId;
      }

      id = R.id.tilAssetAddress;
      TextInputLayout tilAssetAddress = ViewBindings.findChildViewById(rootView, id);
      if (tilAssetAddress == null) {
        break missingId;
      }

      id = R.id.tvPreviewContract;
      TextView tvPreviewContract = ViewBindings.findChildViewById(rootView, id);
      if (tvPreviewContract == null) {
        break missingId;
      }

      id = R.id.tvPreviewDecimals;
      TextView tvPreviewDecimals = ViewBindings.findChildViewById(rootView, id);
      if (tvPreviewDecimals == null) {
        break missingId;
      }

      id = R.id.tvPreviewName;
      TextView tvPreviewName = ViewBindings.findChildViewById(rootView, id);
      if (tvPreviewName == null) {
        break missingId;
      }

      id = R.id.tvPreviewSymbol;
      TextView tvPreviewSymbol = ViewBindings.findChildViewById(rootView, id);
      if (tvPreviewSymbol == null) {
        break missingId;
      }

      id = R.id.tvPreviewType;
      TextView tvPreviewType = ViewBindings.findChildViewById(rootView, id);
      if (tvPreviewType == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view. The root must be a LinearLayout or the
      // cast throws.
      return new SheetAddAssetBinding((LinearLayout) rootView, btnAddConfirm, btnScanAsset,
          etAssetAddress, previewCard, progressLookup, tilAssetAddress, tvPreviewContract,
          tvPreviewDecimals, tvPreviewName, tvPreviewSymbol, tvPreviewType);
    }
    // id still holds the value set just before the failed lookup, so the resource name matches the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
