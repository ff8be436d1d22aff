/*
 * Gives typed access to the seven required views of activity_send under a LinearLayout root. As in
 * the main screen's binding, inflate never lets the inflater attach the layout, bind looks views
 * up in declaration order, and the first missing view raises a NullPointerException carrying its
 * resource name.
 */
package com.valdania.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.valdania.wallet.R;

/**
 * Binds the send screen: address and amount fields, scan and send buttons, the available
 * balance and the progress bar, under a LinearLayout root.
 */
public final class ActivitySendBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnScanQR;

  @NonNull
  public final MaterialButton btnSend;

  @NonNull
  public final TextInputEditText etAddress;

  @NonNull
  public final TextInputEditText etAmount;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvAvailable;

  /**
   * Private, so only bind creates instances, and only once all seven views are found.
   */
  private ActivitySendBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull MaterialButton btnScanQR, @NonNull MaterialButton btnSend,
      @NonNull TextInputEditText etAddress, @NonNull TextInputEditText etAmount,
      @NonNull ProgressBar progressBar, @NonNull TextView tvAvailable) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnScanQR = btnScanQR;
    this.btnSend = btnSend;
    this.etAddress = etAddress;
    this.etAmount = etAmount;
    this.progressBar = progressBar;
    this.tvAvailable = tvAvailable;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout root instead of the parent, so bind always receives
    // the activity_send root.
    View root = inflater.inflate(R.layout.activity_send, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySendBinding bind(@NonNull View rootView) {
    int id;
    // A break from any lookup jumps past the return to the exception after the block, with id
    // still set to the failed lookup.
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnScanQR;
      MaterialButton btnScanQR = ViewBindings.findChildViewById(rootView, id);
      if (btnScanQR == null) {
        break missingId;
      }

      id = R.id.btnSend;
      MaterialButton btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.etAddress;
      // Both text fields are bound as TextInputEditText, so plain EditText views under these ids
      // would fail the cast.
      TextInputEditText etAddress = ViewBindings.findChildViewById(rootView, id);
      if (etAddress == null) {
        break missingId;
      }

      id = R.id.etAmount;
      TextInputEditText etAmount = ViewBindings.findChildViewById(rootView, id);
      if (etAmount == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvAvailable;
      TextView tvAvailable = ViewBindings.findChildViewById(rootView, id);
      if (tvAvailable == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new ActivitySendBinding((LinearLayout) rootView, btnBack, btnScanQR, btnSend,
          etAddress, etAmount, progressBar, tvAvailable);
    }
    // Turns the numeric id into its readable resource name for the message, e.g. a name ending in
    // id/etAmount when that field is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
