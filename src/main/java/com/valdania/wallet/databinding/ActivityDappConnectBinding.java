/*
 * Binds the dApp connection screen's sixteen child views under a ConstraintLayout root. These
 * cover camera scanning (a CameraX PreviewView, a ScanOverlayView, a camera container, and flash
 * and back buttons) and approval (a ScrollView with dApp icon, name, URL, wallet address and
 * permissions list, plus approve, reject and a second back button). A loading overlay with its
 * message completes the set. bind resolves all sixteen before building the holder, so every id
 * must exist in the layout even when its view is hidden.
 */
package com.valdania.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.valdania.wallet.R;
import com.valdania.wallet.ui.ScanOverlayView;

public final class ActivityDappConnectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ScrollView approvalContainer;

  @NonNull
  public final MaterialButton btnApprove;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnBackApproval;

  @NonNull
  public final ImageButton btnFlash;

  @NonNull
  public final MaterialButton btnReject;

  @NonNull
  public final FrameLayout cameraContainer;

  @NonNull
  public final ImageView ivDAppIcon;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final LinearLayout permissionsContainer;

  /**
   * CameraX preview surface. This class starts no camera; it only finds the view and stores the
   * reference.
   */
  @NonNull
  public final PreviewView previewView;

  /**
   * Typed as the app's own ScanOverlayView, so the layout must declare that class for this id, or
   * bind fails with ClassCastException at the lookup.
   */
  @NonNull
  public final ScanOverlayView scanOverlay;

  @NonNull
  public final TextView tvDAppName;

  @NonNull
  public final TextView tvDAppUrl;

  @NonNull
  public final TextView tvLoadingMsg;

  @NonNull
  public final TextView tvWalletAddress;

  /**
   * Seventeen parameters in a fixed order: the root, then the sixteen children alphabetically by
   * id, matching bind's lookup order. Swapping two arguments of the same type, such as btnBack and
   * btnBackApproval or two TextViews, would compile but wire the wrong view.
   */
  private ActivityDappConnectBinding(@NonNull ConstraintLayout rootView,
      @NonNull ScrollView approvalContainer, @NonNull MaterialButton btnApprove,
      @NonNull ImageButton btnBack, @NonNull ImageButton btnBackApproval,
      @NonNull ImageButton btnFlash, @NonNull MaterialButton btnReject,
      @NonNull FrameLayout cameraContainer, @NonNull ImageView ivDAppIcon,
      @NonNull FrameLayout loadingOverlay, @NonNull LinearLayout permissionsContainer,
      @NonNull PreviewView previewView, @NonNull ScanOverlayView scanOverlay,
      @NonNull TextView tvDAppName, @NonNull TextView tvDAppUrl, @NonNull TextView tvLoadingMsg,
      @NonNull TextView tvWalletAddress) {
    this.rootView = rootView;
    this.approvalContainer = approvalContainer;
    this.btnApprove = btnApprove;
    this.btnBack = btnBack;
    this.btnBackApproval = btnBackApproval;
    this.btnFlash = btnFlash;
    this.btnReject = btnReject;
    this.cameraContainer = cameraContainer;
    this.ivDAppIcon = ivDAppIcon;
    this.loadingOverlay = loadingOverlay;
    this.permissionsContainer = permissionsContainer;
    this.previewView = previewView;
    this.scanOverlay = scanOverlay;
    this.tvDAppName = tvDAppName;
    this.tvDAppUrl = tvDAppUrl;
    this.tvLoadingMsg = tvLoadingMsg;
    this.tvWalletAddress = tvWalletAddress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDappConnectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDappConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root itself. With true it would
    // return parent, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_dapp_connect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDappConnectBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and the first absent id stops the sequence. At most one missing
    // view is reported per call, even if several are absent.
    missingId: {
      id = R.id.approvalContainer;
      ScrollView approvalContainer = ViewBindings.findChildViewById(rootView, id);
      if (approvalContainer == null) {
        break missingId;
      }

      id = R.id.btnApprove;
      MaterialButton btnApprove = ViewBindings.findChildViewById(rootView, id);
      if (btnApprove == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnBackApproval;
      ImageButton btnBackApproval = ViewBindings.findChildViewById(rootView, id);
      if (btnBackApproval == null) {
        break missingId;
      }

      id = R.id.btnFlash;
      ImageButton btnFlash = ViewBindings.findChildViewById(rootView, id);
      if (btnFlash == null) {
        break missingId;
      }

      id = R.id.btnReject;
      MaterialButton btnReject = ViewBindings.findChildViewById(rootView, id);
      if (btnReject == null) {
        break missingId;
      }

      id = R.id.cameraContainer;
      FrameLayout cameraContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraContainer == null) {
        break missingId;
      }

      id = R.id.ivDAppIcon;
      ImageView ivDAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivDAppIcon == null) {
        break missingId;
      }

      id = R.id.loadingOverlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.permissionsContainer;
      LinearLayout permissionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (permissionsContainer == null) {
        break missingId;
      }

      // For example, if a layout omits previewView, the ten lookups before it succeed and id is
      // R.id.previewView at the break. The thrown message names that id, and scanOverlay and the
      // later views are never searched.
      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.scanOverlay;
      ScanOverlayView scanOverlay = ViewBindings.findChildViewById(rootView, id);
      if (scanOverlay == null) {
        break missingId;
      }

      id = R.id.tvDAppName;
      TextView tvDAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvDAppName == null) {
        break missingId;
      }

      id = R.id.tvDAppUrl;
      TextView tvDAppUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvDAppUrl == null) {
        break missingId;
      }

      id = R.id.tvLoadingMsg;
      TextView tvLoadingMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingMsg == null) {
        break missingId;
      }

      id = R.id.tvWalletAddress;
      TextView tvWalletAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvWalletAddress == null) {
        break missingId;
      }

      // The lookups above only check children, not the root's type. A root that is not a
      // ConstraintLayout throws ClassCastException here.
      return new ActivityDappConnectBinding((ConstraintLayout) rootView, approvalContainer,
          btnApprove, btnBack, btnBackApproval, btnFlash, btnReject, cameraContainer, ivDAppIcon,
          loadingOverlay, permissionsContainer, previewView, scanOverlay, tvDAppName, tvDAppUrl,
          tvLoadingMsg, tvWalletAddress);
    }
    // Converts the int id into its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
