/*
 * Hides the loading overlay and reports the outcome of signing. On true, it shows a signed toast,
 * sets RESULT_OK and finishes the activity; on false, it shows a failure toast and calls
 * resetToCamera.
 */
package com.valdania.wallet.ui

import android.app.Activity
import android.view.View
import android.widget.Toast
import com.valdania.wallet.R

internal fun DAppConnectActivity.showTransactionResult(result: Boolean) {
    binding.loadingOverlay.visibility = View.GONE
    if (result) {
        Toast.makeText(this, R.string.transaction_signed, Toast.LENGTH_SHORT).show()
        setResult(Activity.RESULT_OK)
        finish()
    } else {
        Toast.makeText(this, R.string.transaction_failed, Toast.LENGTH_SHORT).show()
        resetToCamera()
    }
}
