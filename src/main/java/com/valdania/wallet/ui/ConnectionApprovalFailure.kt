/*
 * Hides the loading overlay, shows a short connection-failed toast and then calls resetToCamera.
 */
package com.valdania.wallet.ui

import android.view.View
import android.widget.Toast
import com.valdania.wallet.R

internal fun DAppConnectActivity.showConnectionFailure() {
    binding.loadingOverlay.visibility = View.GONE
    Toast.makeText(this, R.string.connection_failed, Toast.LENGTH_SHORT).show()
    resetToCamera()
}
