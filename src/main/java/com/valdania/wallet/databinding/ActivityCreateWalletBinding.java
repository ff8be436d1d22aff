/*
 * Exposes the wallet-creation screen's eleven child views under a ScrollView root: back, copy and
 * create buttons, a key card and a warning card, a seed-phrase grid, a progress bar, and address,
 * label and title texts. inflate produces the view tree, and bind resolves each child in
 * declaration order. bind fails fast with the id of the first child it cannot find, so an instance
 * always carries all eleven references.
 */
package com.valdania.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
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
import com.valdania.wallet.R;

public final class ActivityCreateWalletBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnCopy;

  @NonNull
  public final MaterialButton btnCreate;

  @NonNull
  public final MaterialCardView cardKey;

  @NonNull
  public final MaterialCardView cardWarning;

  /**
   * The layout's view for this id must be a GridLayout or a subclass. findChildViewById's generic
   * result is assigned to this type, so a mismatch shows up as ClassCastException in bind.
   */
  @NonNull
  public final GridLayout gridSeedPhrase;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvAddressLabel;

  @NonNull
  public final TextView tvKeyLabel;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this, after confirming each of the eleven views. The parameter order matches
   * the order of the lookups in bind.
   */
  private ActivityCreateWalletBinding(@NonNull ScrollView rootView, @NonNull ImageButton btnBack,
      @NonNull MaterialButton btnCopy, @NonNull MaterialButton btnCreate,
      @NonNull MaterialCardView cardKey, @NonNull MaterialCardView cardWarning,
      @NonNull GridLayout gridSeedPhrase, @NonNull ProgressBar progressBar,
      @NonNull TextView tvAddress, @NonNull TextView tvAddressLabel, @NonNull TextView tvKeyLabel,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnCopy = btnCopy;
    this.btnCreate = btnCreate;
    this.cardKey = cardKey;
    this.cardWarning = cardWarning;
    this.gridSeedPhrase = gridSeedPhrase;
    this.progressBar = progressBar;
    this.tvAddress = tvAddress;
    this.tvAddressLabel = tvAddressLabel;
    this.tvKeyLabel = tvKeyLabel;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateWalletBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment. The caller decides where to place
    // getRoot.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_create_wallet, parent, false);
    // When attachToParent is true, parent must not be null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateWalletBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: each successful lookup falls through to the next, and the first null exits
    // to the error path with id still set to that view's resource id.
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnCopy;
      MaterialButton btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btnCreate;
      MaterialButton btnCreate = ViewBindings.findChildViewById(rootView, id);
      if (btnCreate == null) {
        break missingId;
      }

      id = R.id.cardKey;
      MaterialCardView cardKey = ViewBindings.findChildViewById(rootView, id);
      if (cardKey == null) {
        break missingId;
      }

      id = R.id.cardWarning;
      MaterialCardView cardWarning = ViewBindings.findChildViewById(rootView, id);
      if (cardWarning == null) {
        break missingId;
      }

      // If the layout lacks gridSeedPhrase, the five earlier lookups succeed, id becomes
      // R.id.gridSeedPhrase, and the null check breaks out. The message then ends with a name of
      // the form package:id/gridSeedPhrase, and the later lookups never run.
      id = R.id.gridSeedPhrase;
      GridLayout gridSeedPhrase = ViewBindings.findChildViewById(rootView, id);
      if (gridSeedPhrase == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvAddress;
      TextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tvAddressLabel;
      TextView tvAddressLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvAddressLabel == null) {
        break missingId;
      }

      id = R.id.tvKeyLabel;
      TextView tvKeyLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvKeyLabel == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned views. The root cast requires the layout's
      // top element to be a ScrollView.
      return new ActivityCreateWalletBinding((ScrollView) rootView, btnBack, btnCopy, btnCreate,
          cardKey, cardWarning, gridSeedPhrase, progressBar, tvAddress, tvAddressLabel, tvKeyLabel,
          tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // An exception is thrown instead of returning null, so callers never receive a partly bound
    // instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
