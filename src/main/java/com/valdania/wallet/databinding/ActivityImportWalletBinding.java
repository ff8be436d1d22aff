/*
 * Binds the import-wallet screen under a ScrollView root. It covers seed-phrase and private-key
 * input fields with their TextInputLayouts, import, hex-import and advanced-toggle buttons, an
 * info card, a progress bar, a title and a back button. Both inflate overloads end in bind. bind
 * finds the eleven children in order and either returns a holder with all of them or throws,
 * naming the first missing id.
 */
package com.valdania.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.valdania.wallet.R;

public final class ActivityImportWalletBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnImport;

  @NonNull
  public final MaterialButton btnImportHex;

  @NonNull
  public final MaterialButton btnToggleAdvanced;

  @NonNull
  public final MaterialCardView cardInfo;

  @NonNull
  public final TextInputEditText etPrivateKey;

  @NonNull
  public final TextInputEditText etSeedPhrase;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Separate from etPrivateKey. The edit text holds the typed text, while this TextInputLayout is
   * the Material container that shows hint and error state. bind requires both ids.
   */
  @NonNull
  public final TextInputLayout tilPrivateKey;

  @NonNull
  public final TextInputLayout tilSeedPhrase;

  @NonNull
  public final TextView tvTitle;

  /**
   * Every parameter is non-null because bind throws before construction if any lookup fails.
   */
  private ActivityImportWalletBinding(@NonNull ScrollView rootView, @NonNull ImageButton btnBack,
      @NonNull MaterialButton btnImport, @NonNull MaterialButton btnImportHex,
      @NonNull MaterialButton btnToggleAdvanced, @NonNull MaterialCardView cardInfo,
      @NonNull TextInputEditText etPrivateKey, @NonNull TextInputEditText etSeedPhrase,
      @NonNull ProgressBar progressBar, @NonNull TextInputLayout tilPrivateKey,
      @NonNull TextInputLayout tilSeedPhrase, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnImport = btnImport;
    this.btnImportHex = btnImportHex;
    this.btnToggleAdvanced = btnToggleAdvanced;
    this.cardInfo = cardInfo;
    this.etPrivateKey = etPrivateKey;
    this.etSeedPhrase = etSeedPhrase;
    this.progressBar = progressBar;
    this.tilPrivateKey = tilPrivateKey;
    this.tilSeedPhrase = tilSeedPhrase;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImportWalletBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): no container for layout attributes, nothing
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImportWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so root layout attributes resolve against it, but attachToRoot is false
    // so inflate returns the layout root. addView then attaches it only when asked, and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_import_wallet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImportWalletBinding bind(@NonNull View rootView) {
    int id;
    // id is written before each lookup and read only after a break, so the exception names the
    // view whose lookup returned null.
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnImport;
      MaterialButton btnImport = ViewBindings.findChildViewById(rootView, id);
      if (btnImport == null) {
        break missingId;
      }

      id = R.id.btnImportHex;
      MaterialButton btnImportHex = ViewBindings.findChildViewById(rootView, id);
      if (btnImportHex == null) {
        break missingId;
      }

      id = R.id.btnToggleAdvanced;
      MaterialButton btnToggleAdvanced = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleAdvanced == null) {
        break missingId;
      }

      id = R.id.cardInfo;
      MaterialCardView cardInfo = ViewBindings.findChildViewById(rootView, id);
      if (cardInfo == null) {
        break missingId;
      }

      id = R.id.etPrivateKey;
      TextInputEditText etPrivateKey = ViewBindings.findChildViewById(rootView, id);
      if (etPrivateKey == null) {
        break missingId;
      }

      // If only etSeedPhrase is missing, six lookups succeed, this one returns null, and the throw
      // reports etSeedPhrase's resource name. progressBar and the rest are not searched.
      id = R.id.etSeedPhrase;
      TextInputEditText etSeedPhrase = ViewBindings.findChildViewById(rootView, id);
      if (etSeedPhrase == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tilPrivateKey;
      TextInputLayout tilPrivateKey = ViewBindings.findChildViewById(rootView, id);
      if (tilPrivateKey == null) {
        break missingId;
      }

      id = R.id.tilSeedPhrase;
      TextInputLayout tilSeedPhrase = ViewBindings.findChildViewById(rootView, id);
      if (tilSeedPhrase == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all eleven checks pass. The cast requires the inflated root to be a
      // ScrollView; otherwise it throws ClassCastException rather than the missing-id exception.
      return new ActivityImportWalletBinding((ScrollView) rootView, btnBack, btnImport,
          btnImportHex, btnToggleAdvanced, cardInfo, etPrivateKey, etSeedPhrase, progressBar,
          tilPrivateKey, tilSeedPhrase, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // concat prefixes the fixed text to the resolved name, giving a message such as "Missing
    // required view with ID: package:id/etSeedPhrase".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
