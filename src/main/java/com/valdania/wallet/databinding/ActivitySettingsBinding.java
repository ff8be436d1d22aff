/*
 * Keeps direct references to the views of the activity_settings layout, so callers do not need to
 * look views up themselves. inflate builds the layout from a LayoutInflater and passes its root to
 * bind. bind can also be called on its own for a view tree that already exists. bind finds every
 * required child by id before it calls the private constructor, so any instance has its root and
 * all twelve child fields set.
 */
package com.valdania.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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

/**
 * Implements ViewBinding, so code that only knows the interface can still reach the root through
 * getRoot. Every field is final and is set once, in the constructor.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot, which narrows the declared return type to
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field holds the child that bind found under the R.id of the same name. None of
   * them is null once an instance exists.
   */
  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnDeleteWallet;

  @NonNull
  public final MaterialButton btnExportWallet;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final MaterialCardView cardWallet;

  @NonNull
  public final TextInputEditText etExplorerUrl;

  @NonNull
  public final TextInputEditText etNodePort;

  @NonNull
  public final TextInputEditText etNodeUrl;

  @NonNull
  public final TextInputLayout tilExplorerUrl;

  @NonNull
  public final TextInputLayout tilNodePort;

  @NonNull
  public final TextInputLayout tilNodeUrl;

  @NonNull
  public final TextView tvWalletAddress;

  /**
   * Private, so bind is the only way to get an instance, and bind has already checked every
   * argument for null.
   */
  private ActivitySettingsBinding(@NonNull ScrollView rootView, @NonNull ImageButton btnBack,
      @NonNull MaterialButton btnDeleteWallet, @NonNull MaterialButton btnExportWallet,
      @NonNull MaterialButton btnSave, @NonNull MaterialCardView cardWallet,
      @NonNull TextInputEditText etExplorerUrl, @NonNull TextInputEditText etNodePort,
      @NonNull TextInputEditText etNodeUrl, @NonNull TextInputLayout tilExplorerUrl,
      @NonNull TextInputLayout tilNodePort, @NonNull TextInputLayout tilNodeUrl,
      @NonNull TextView tvWalletAddress) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnDeleteWallet = btnDeleteWallet;
    this.btnExportWallet = btnExportWallet;
    this.btnSave = btnSave;
    this.cardWallet = cardWallet;
    this.etExplorerUrl = etExplorerUrl;
    this.etNodePort = etNodePort;
    this.etNodeUrl = etNodeUrl;
    this.tilExplorerUrl = tilExplorerUrl;
    this.tilNodePort = tilNodePort;
    this.tilNodeUrl = tilNodeUrl;
    this.tvWalletAddress = tvWalletAddress;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching. The root is then inflated without a parent that
    // could supply its LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root rather than
    // the parent. The parent is still passed so the root gets LayoutParams that suit it.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // Attaching is done by hand after inflating. Passing true needs a non-null parent, because
    // addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Each step stores its id before searching, so when a break leaves the block, id still holds
    // the view that was not found. For example, if etNodePort is absent, the six lookups before it
    // succeed, the check after it breaks, and id holds R.id.etNodePort.
    missingId: {
      id = R.id.btnBack;
      // findChildViewById searches the descendants of rootView for the id and returns null, rather
      // than throwing, when nothing matches.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnDeleteWallet;
      MaterialButton btnDeleteWallet = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteWallet == null) {
        break missingId;
      }

      id = R.id.btnExportWallet;
      MaterialButton btnExportWallet = ViewBindings.findChildViewById(rootView, id);
      if (btnExportWallet == null) {
        break missingId;
      }

      id = R.id.btnSave;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.cardWallet;
      MaterialCardView cardWallet = ViewBindings.findChildViewById(rootView, id);
      if (cardWallet == null) {
        break missingId;
      }

      id = R.id.etExplorerUrl;
      TextInputEditText etExplorerUrl = ViewBindings.findChildViewById(rootView, id);
      if (etExplorerUrl == null) {
        break missingId;
      }

      id = R.id.etNodePort;
      TextInputEditText etNodePort = ViewBindings.findChildViewById(rootView, id);
      if (etNodePort == null) {
        break missingId;
      }

      id = R.id.etNodeUrl;
      TextInputEditText etNodeUrl = ViewBindings.findChildViewById(rootView, id);
      if (etNodeUrl == null) {
        break missingId;
      }

      id = R.id.tilExplorerUrl;
      TextInputLayout tilExplorerUrl = ViewBindings.findChildViewById(rootView, id);
      if (tilExplorerUrl == null) {
        break missingId;
      }

      id = R.id.tilNodePort;
      TextInputLayout tilNodePort = ViewBindings.findChildViewById(rootView, id);
      if (tilNodePort == null) {
        break missingId;
      }

      id = R.id.tilNodeUrl;
      TextInputLayout tilNodeUrl = ViewBindings.findChildViewById(rootView, id);
      if (tilNodeUrl == null) {
        break missingId;
      }

      id = R.id.tvWalletAddress;
      TextView tvWalletAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvWalletAddress == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeed. The cast throws ClassCastException if
      // rootView is not a ScrollView.
      return new ActivitySettingsBinding((ScrollView) rootView, btnBack, btnDeleteWallet,
          btnExportWallet, btnSave, cardWallet, etExplorerUrl, etNodePort, etNodeUrl,
          tilExplorerUrl, tilNodePort, tilNodeUrl, tvWalletAddress);
    }
    // Turns the numeric id into its package:type/entry resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails with a NullPointerException, so a tree that lacks one of these ids fails at bind
    // instead of later, when a field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
