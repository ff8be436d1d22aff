/*
 * Holds typed references to the views of the activity_main layout and builds them from an inflated
 * view tree. The inflater itself never attaches the layout. inflate adds the root to the parent on
 * its own when attachToParent is set, then hands the tree to bind. bind looks up each required
 * view by id in declaration order, and the first one not found ends the lookup with a
 * NullPointerException that names that id's resource. bind casts the layout root to LinearLayout,
 * so a layout with a different root type fails there with a ClassCastException.
 */
package com.valdania.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.valdania.wallet.R;

/**
 * Binds the main screen: the no-wallet panel, the balance card, the action buttons and the
 * transaction list, under a LinearLayout root.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot, which the ViewBinding interface requires; it is
   * the view that inflate passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAssets;

  @NonNull
  public final MaterialButton btnContacts;

  @NonNull
  public final MaterialButton btnCreateWallet;

  @NonNull
  public final MaterialButton btnDApp;

  @NonNull
  public final MaterialButton btnImportWallet;

  @NonNull
  public final MaterialButton btnReceive;

  @NonNull
  public final MaterialButton btnScan;

  @NonNull
  public final MaterialButton btnSend;

  /**
   * Unlike the other buttons this one is bound as an ImageButton, so the view under btnSettings
   * must be an ImageButton or a subclass of it.
   */
  @NonNull
  public final ImageButton btnSettings;

  @NonNull
  public final GridLayout buttonsRow;

  @NonNull
  public final LinearLayout cardBalance;

  @NonNull
  public final LinearLayout noWalletOverlay;

  @NonNull
  public final RecyclerView rvTransactions;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvBalance;

  @NonNull
  public final TextView tvNoTransactions;

  @NonNull
  public final TextView tvTransactionsLabel;

  @NonNull
  public final TextView tvWalletName;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnAssets,
      @NonNull MaterialButton btnContacts, @NonNull MaterialButton btnCreateWallet,
      @NonNull MaterialButton btnDApp, @NonNull MaterialButton btnImportWallet,
      @NonNull MaterialButton btnReceive, @NonNull MaterialButton btnScan,
      @NonNull MaterialButton btnSend, @NonNull ImageButton btnSettings,
      @NonNull GridLayout buttonsRow, @NonNull LinearLayout cardBalance,
      @NonNull LinearLayout noWalletOverlay, @NonNull RecyclerView rvTransactions,
      @NonNull TextView tvAddress, @NonNull TextView tvBalance, @NonNull TextView tvNoTransactions,
      @NonNull TextView tvTransactionsLabel, @NonNull TextView tvWalletName) {
    this.rootView = rootView;
    this.btnAssets = btnAssets;
    this.btnContacts = btnContacts;
    this.btnCreateWallet = btnCreateWallet;
    this.btnDApp = btnDApp;
    this.btnImportWallet = btnImportWallet;
    this.btnReceive = btnReceive;
    this.btnScan = btnScan;
    this.btnSend = btnSend;
    this.btnSettings = btnSettings;
    this.buttonsRow = buttonsRow;
    this.cardBalance = cardBalance;
    this.noWalletOverlay = noWalletOverlay;
    this.rvTransactions = rvTransactions;
    this.tvAddress = tvAddress;
    this.tvBalance = tvBalance;
    this.tvNoTransactions = tvNoTransactions;
    this.tvTransactionsLabel = tvTransactionsLabel;
    this.tvWalletName = tvWalletName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater cannot build layout params for the root, so the XML root's
    // layout attributes are left unresolved and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than the
    // parent. Attaching by hand afterwards keeps root as the view handed to bind.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // attachToParent set to true needs a non-null parent; with a null parent this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that after a break it still holds the id whose lookup
    // failed, which the exception message below needs.
    int id;
    // The labelled block serves as an early exit. Each break skips the constructor call and falls
    // through to the exception after the block.
    missingId: {
      id = R.id.btnAssets;
      // findChildViewById searches the descendants of rootView. The result takes the local
      // variable's type, so a view of another class under this id fails with a ClassCastException
      // rather than a null.
      MaterialButton btnAssets = ViewBindings.findChildViewById(rootView, id);
      if (btnAssets == null) {
        break missingId;
      }

      id = R.id.btnContacts;
      MaterialButton btnContacts = ViewBindings.findChildViewById(rootView, id);
      if (btnContacts == null) {
        break missingId;
      }

      id = R.id.btnCreateWallet;
      MaterialButton btnCreateWallet = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateWallet == null) {
        break missingId;
      }

      id = R.id.btnDApp;
      MaterialButton btnDApp = ViewBindings.findChildViewById(rootView, id);
      if (btnDApp == null) {
        break missingId;
      }

      id = R.id.btnImportWallet;
      MaterialButton btnImportWallet = ViewBindings.findChildViewById(rootView, id);
      if (btnImportWallet == null) {
        break missingId;
      }

      id = R.id.btnReceive;
      MaterialButton btnReceive = ViewBindings.findChildViewById(rootView, id);
      if (btnReceive == null) {
        break missingId;
      }

      id = R.id.btnScan;
      MaterialButton btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.btnSend;
      MaterialButton btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.buttonsRow;
      GridLayout buttonsRow = ViewBindings.findChildViewById(rootView, id);
      if (buttonsRow == null) {
        break missingId;
      }

      id = R.id.cardBalance;
      LinearLayout cardBalance = ViewBindings.findChildViewById(rootView, id);
      if (cardBalance == null) {
        break missingId;
      }

      id = R.id.noWalletOverlay;
      LinearLayout noWalletOverlay = ViewBindings.findChildViewById(rootView, id);
      if (noWalletOverlay == null) {
        break missingId;
      }

      id = R.id.rvTransactions;
      RecyclerView rvTransactions = ViewBindings.findChildViewById(rootView, id);
      if (rvTransactions == null) {
        break missingId;
      }

      id = R.id.tvAddress;
      TextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tvBalance;
      TextView tvBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvBalance == null) {
        break missingId;
      }

      id = R.id.tvNoTransactions;
      TextView tvNoTransactions = ViewBindings.findChildViewById(rootView, id);
      if (tvNoTransactions == null) {
        break missingId;
      }

      id = R.id.tvTransactionsLabel;
      TextView tvTransactionsLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTransactionsLabel == null) {
        break missingId;
      }

      id = R.id.tvWalletName;
      TextView tvWalletName = ViewBindings.findChildViewById(rootView, id);
      if (tvWalletName == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups returned a view.
      return new ActivityMainBinding((LinearLayout) rootView, btnAssets, btnContacts,
          btnCreateWallet, btnDApp, btnImportWallet, btnReceive, btnScan, btnSend, btnSettings,
          buttonsRow, cardBalance, noWalletOverlay, rvTransactions, tvAddress, tvBalance,
          tvNoTransactions, tvTransactionsLabel, tvWalletName);
    }
    // getResourceName gives the id in package:type/name form, so a missing tvBalance is reported
    // with a name ending in id/tvBalance.
    String missingId = rootView.getResources().getResourceName(id);
    // bind never returns null: it returns a complete binding or throws, and nothing in this class
    // catches the exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
