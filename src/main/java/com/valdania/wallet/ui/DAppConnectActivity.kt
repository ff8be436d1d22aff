/*
 * Drives a wallet screen that takes a dApp request, either from a deep link carrying a data
 * parameter or from a scanned QR code, and turns its URL-safe Base64 JSON into a
 * DAppConnectRequest held in pendingRequest. The request's type picks the screen: a permission
 * list for "connect" or a transaction detail table for "sign_transaction". Both share one approval
 * container, and the Approve button routes on the stored type. Approval reads the stored address
 * and private key, then sends the response off the main thread. resetToCamera clears the request
 * and scan latch, so scanning can resume.
 */
package com.valdania.wallet.ui

import android.app.Activity
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.lifecycleScope
import com.valdania.wallet.R
import com.valdania.wallet.RMOZWalletApp
import com.valdania.wallet.databinding.ActivityDappConnectBinding
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.json.JSONObject
import timber.log.Timber

/**
 * DApp Connector QR Scanner Activity.
 *
 * Scans rmoz://connect?data=<base64> QR codes, parses the connection
 * request, and shows an approval UI.
 */
class DAppConnectActivity : AppCompatActivity() {

    lateinit var binding: ActivityDappConnectBinding
    /**
     * Connect, read and write are each capped at 15 seconds.
     */
    val httpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Single worker thread handed to startQrCamera for frame processing; it is shut down in
     * onDestroy, so it must be created in onCreate before any camera start.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Stays null until startQrCamera reports a provider; resetToCamera uses null to tell that the
     * camera was never started, as on the deep-link path.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    private var isFlashOn = false
    /**
     * Latch that drops further QR frames once one valid code has been taken; only resetToCamera
     * clears it.
     */
    private var hasScanned = false
    /**
     * The single request under review; every approve, reject and render path reads it, and a null
     * value makes them return early (reject just closes the screen).
     */
    private var pendingRequest: DAppConnectRequest? = null

    data class DAppConnectRequest(
        val version: String,
        val type: String,
        val dappName: String,
        val dappUrl: String,
        val dappIcon: String,
        val requestId: String,
        val nonce: String,
        val permissions: List<String>,
        val callbackUrl: String,
        val transaction: JSONObject? = null,
        val meta: JSONObject? = null
    )

    /**
     * Registered as a field initializer so the launcher exists before the activity is started; on
     * grant it starts the camera.
     */
    private val requestPermissionLauncher = cameraPermissionLauncher { startCamera() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDappConnectBinding.inflate(layoutInflater)
        setContentView(binding.root)

        cameraExecutor = Executors.newSingleThreadExecutor()

        binding.btnBack.setOnClickListener { finish() }
        binding.btnBackApproval.setOnClickListener { resetToCamera() }
        binding.btnFlash.setOnClickListener { toggleFlash() }

        // TX approval button — route to correct handler
        binding.btnApprove.setOnClickListener {
            // A null pendingRequest falls to approveConnection, which returns at once.
            if (pendingRequest?.type == "sign_transaction") {
                approveTransaction()
            } else {
                approveConnection()
            }
        }
        binding.btnReject.setOnClickListener { rejectConnection() }

        val data = intent?.data
        // A deep link with a data parameter is handled directly and returns before setupCamera, so
        // the camera is not started on this path.
        if (data != null && data.scheme == "rmoz" && data.host == "connect") {
            val base64Data = data.getQueryParameter("data")
            if (base64Data != null) {
                handleConnectData(base64Data)
                return
            }
        }

        setupCamera()
    }

    private fun setupCamera() {
        startCameraOrAsk(requestPermissionLauncher) { startCamera() }
    }

    private fun startCamera() {
        startQrCamera(binding.previewView, cameraExecutor, { cameraProvider = it }, ::onQRScanned)
    }

    private fun onQRScanned(raw: String) {
        if (hasScanned) return
        // The second prefix test admits every string the first one does, so any code starting with
        // the connect prefix passes, with or without data.
        if (!raw.startsWith("rmoz://connect?data=", ignoreCase = true) &&
            !raw.startsWith("rmoz://connect?", ignoreCase = true)) {
            Toast.makeText(this, R.string.invalid_qr_dapp, Toast.LENGTH_SHORT).show()
            return
        }
        val base64Data = raw.substringAfter("data=", "").substringBefore("&")
        if (base64Data.isBlank()) return
        // Set before decoding so frames arriving during parsing are dropped; a parse failure
        // clears it again through resetToCamera.
        hasScanned = true
        vibrateSuccess()
        handleConnectData(base64Data)
    }

    private fun toggleFlash() {
        isFlashOn = !isFlashOn
        enableTorch(cameraProvider, isFlashOn)
    }

    private fun handleConnectData(base64Data: String) {
        try {
            // Bad Base64 or malformed JSON throws here and lands in the catch below, which shows
            // the error toast and returns to the camera.
            val json = String(Base64.decode(base64Data, Base64.URL_SAFE), Charsets.UTF_8)
            val obj = JSONObject(json)

            val version = obj.optString("v")
            val type = obj.optString("type")

            // optString gives "" for a missing key, so a request without a type is rejected like
            // an unknown one.
            if (type != "connect" && type != "sign_transaction") {
                Toast.makeText(this, R.string.invalid_qr_dapp, Toast.LENGTH_SHORT).show()
                resetToCamera()
                return
            }

            // Missing sections become empty objects, so a request without them still builds with
            // defaults such as the name "Unknown DApp" and an empty permission list.
            val dapp = obj.optJSONObject("dapp") ?: JSONObject()
            val request = obj.optJSONObject("request") ?: JSONObject()
            val callback = obj.optString("callback")

            val permsArray = request.optJSONArray("permissions")
            val permissions = mutableListOf<String>()
            if (permsArray != null) {
                for (i in 0 until permsArray.length()) {
                    permissions.add(permsArray.getString(i))
                }
            }

            // Parse transaction data if present
            val transaction = request.optJSONObject("transaction")
            // Transaction and meta stay null when absent; showTransactionApprovalUI then shows
            // only its title.
            val meta = request.optJSONObject("meta")

            pendingRequest = DAppConnectRequest(
                version = version,
                type = type,
                dappName = dapp.optString("name", "Unknown DApp"),
                dappUrl = dapp.optString("url", ""),
                dappIcon = dapp.optString("icon", ""),
                requestId = request.optString("id"),
                nonce = request.optString("nonce"),
                permissions = permissions,
                callbackUrl = callback,
                transaction = transaction,
                meta = meta
            )

            // Route to appropriate UI based on request type
            when (type) {
                "connect" -> showApprovalUI()
                "sign_transaction" -> showTransactionApprovalUI()
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse DApp connect QR")
            Toast.makeText(this, R.string.invalid_qr_dapp, Toast.LENGTH_SHORT).show()
            resetToCamera()
        }
    }

    private fun showApprovalUI() {
        // Returns without changing the view if no request was stored.
        val request = pendingRequest ?: return
        val app = application as RMOZWalletApp

        binding.cameraContainer.visibility = View.GONE
        binding.approvalContainer.visibility = View.VISIBLE

        binding.tvDAppName.text = request.dappName
        binding.tvDAppUrl.text = request.dappUrl
        binding.tvWalletAddress.text = app.preferences.addressRmz ?: ""
        binding.btnApprove.text = getString(R.string.approve_connection)

        // Populate permissions list as simple text rows
        binding.permissionsContainer.removeAllViews()
        for (perm in request.permissions) {
            val tv = TextView(this).apply {
                text = "• ${formatPermission(perm)}"
                textSize = 14f
                setTextColor(getColor(R.color.text_primary))
                setPadding(0, 4, 0, 4)
            }
            binding.permissionsContainer.addView(tv)
        }

        // A connect request with no permissions still shows one row, the address read.
        if (request.permissions.isEmpty()) {
            val tv = TextView(this).apply {
                text = "• Read wallet address"
                textSize = 14f
                setTextColor(getColor(R.color.text_primary))
            }
            binding.permissionsContainer.addView(tv)
        }
    }

    /** Human-readable labels for transaction payload fields shown on TX approval screen. */
    private val PAYLOAD_LABELS = linkedMapOf(
        "asset_type" to "Asset Type",
        "serial_number" to "Serial Number",
        "weight_grams" to "Gross Weight",
        "weight_troy_oz" to "Troy Ounces",
        "fineness" to "Fineness",
        "fine_weight_grams" to "Fine Weight",
        "lot_id" to "Lot ID",
        "bar_type" to "Bar Type",
        "production_date" to "Production Date",
        "vault_location" to "Vault Location",
        "refiner_name" to "Refiner",
        "lbma_compliant" to "LBMA Good Delivery",
        "source_country" to "Source Country"
    )

    /** Format payload values for user-friendly display. */
    private fun formatPayloadValue(key: String, raw: String): String {
        // Appends units or rewrites case for known keys: fineness "999.9" gives "999.9‰",
        // asset_type "gold_bar" gives "Gold bar", and lbma_compliant is "Yes" only for the exact
        // text "true". Other keys pass through unchanged.
        return when (key) {
            "lbma_compliant" -> if (raw == "true") "Yes" else "No"
            "weight_grams" -> "${raw}g"
            "fineness" -> "${raw}‰"
            "weight_troy_oz" -> "$raw oz t"
            "fine_weight_grams" -> "${raw}g"
            "asset_type" -> raw.replace("_", " ").replaceFirstChar { it.uppercase() }
            "bar_type" -> raw.replaceFirstChar { it.uppercase() }
            else -> raw
        }
    }

    /** Show transaction approval UI with TX details instead of permissions. */
    private fun showTransactionApprovalUI() {
        val request = pendingRequest ?: return
        val app = application as RMOZWalletApp

        binding.cameraContainer.visibility = View.GONE
        binding.approvalContainer.visibility = View.VISIBLE

        binding.tvDAppName.text = request.dappName
        binding.tvDAppUrl.text = request.dappUrl
        binding.tvWalletAddress.text = app.preferences.addressRmz ?: ""

        // Populate with TX details instead of permissions
        binding.permissionsContainer.removeAllViews()

        // Title
        val titleView = TextView(this).apply {
            text = "TRANSACTION DETAILS"
            textSize = 11f
            setTextColor(getColor(R.color.text_secondary))
            letterSpacing = 0.1f
            setPadding(0, 0, 0, 12)
        }
        binding.permissionsContainer.addView(titleView)

        // TX type + fee overview
        request.transaction?.let { tx ->
            val txType = tx.optString("type", "unknown")
                .replace("_", " ").uppercase()
            addDetailRow("Type", txType, bold = true)
            addDetailRow("Fee", "${tx.optString("fee", "0")} RMOZ")

            // Payload fields — iterate through PAYLOAD_LABELS for deterministic order,
            // then append any extra keys not in the map
            tx.optJSONObject("payload")?.let { payload ->
                // Divider
                val spacer = View(this).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1
                    ).apply { topMargin = 12; bottomMargin = 12 }
                    setBackgroundColor(getColor(R.color.bg_primary))
                }
                binding.permissionsContainer.addView(spacer)

                // Keys already rendered from the label map, so the second pass shows only the
                // rest.
                val displayed = mutableSetOf<String>()
                // 1) Show fields in canonical order
                for ((key, label) in PAYLOAD_LABELS) {
                    // has() is true for an explicit JSON null too; opt then returns
                    // JSONObject.NULL, which prints as "null".
                    if (payload.has(key)) {
                        val value = payload.opt(key)?.toString() ?: ""
                        addDetailRow(label, formatPayloadValue(key, value))
                        displayed.add(key)
                    }
                }
                // Also mark the "purity" alias as displayed
                if (displayed.contains("fineness")) displayed.add("purity")

                // 2) Any remaining keys not in our map
                payload.keys().forEach { key ->
                    if (key !in displayed) {
                        val value = payload.opt(key)?.toString() ?: ""
                        // Unknown keys get a generated label: "assay_ref" becomes "Assay ref",
                        // shown with its raw, unformatted value.
                        val label = key.replace("_", " ").replaceFirstChar { it.uppercase() }
                        addDetailRow(label, value)
                    }
                }
            }
        }

        // Update button text
        binding.btnApprove.text = getString(R.string.approve_transaction)
    }

    /**
     * Appends one horizontal row to the shared permissions container; zero widths with weights 0.4
     * and 0.6 split the row 40/60 between label and value. bold is used for the type row only.
     */
    private fun addDetailRow(label: String, value: String, bold: Boolean = false) {
        val row = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(0, 6, 0, 6)
        }
        val labelView = TextView(this).apply {
            text = label
            textSize = 12f
            setTextColor(getColor(R.color.text_secondary))
            layoutParams = LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.4f
            )
        }
        val valueView = TextView(this).apply {
            text = value
            textSize = if (bold) 14f else 13f
            setTextColor(getColor(R.color.text_primary))
            if (bold) setTypeface(typeface, android.graphics.Typeface.BOLD)
            layoutParams = LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.6f
            )
        }
        row.addView(labelView)
        row.addView(valueView)
        binding.permissionsContainer.addView(row)
    }

    private fun approveTransaction() {
        val request = pendingRequest ?: return
        val app = application as RMOZWalletApp
        // Address and key are checked before the overlay appears, so a missing one leaves the
        // screen interactive with only a toast.
        val walletAddress = app.preferences.addressRmz ?: run {
            Toast.makeText(this, "No wallet found", Toast.LENGTH_SHORT).show()
            return
        }

        val privateKeyHex = app.preferences.privateKey
        if (privateKeyHex == null) {
            Toast.makeText(this, "Cannot access wallet key", Toast.LENGTH_SHORT).show()
            return
        }

        binding.loadingOverlay.visibility = View.VISIBLE
        binding.tvLoadingMsg.text = getString(R.string.signing_transaction)

        // Exceptions from the IO work are caught here, so a network or signing error hides behind
        // the failure result instead of crashing the activity.
        lifecycleScope.launch {
            try {
                val success = sendTransactionResponse(request, walletAddress, privateKeyHex)
                withContext(Dispatchers.Main) {
                    showTransactionResult(success)
                }
            } catch (e: Exception) {
                Timber.e(e, "Failed to sign and submit transaction")
                withContext(Dispatchers.Main) {
                    showTransactionFailure()
                }
            }
        }
    }

    /**
     * Runs postTransactionResponse on the IO dispatcher and returns its Boolean as the success
     * flag.
     */
    private suspend fun sendTransactionResponse(
        request: DAppConnectRequest,
        walletAddress: String,
        privateKeyHex: String
    ): Boolean = withContext(Dispatchers.IO) {
        postTransactionResponse(request, privateKeyHex, walletAddress)
    }

    /**
     * Three known codes get fixed labels; others are reformatted, e.g. "write:nft_mint" becomes
     * "write: nft mint".
     */
    private fun formatPermission(perm: String): String = when (perm) {
        "read:address" -> "Read wallet address"
        "read:balance" -> "Read balance"
        "write:transactions" -> "Sign transactions"
        else -> perm.replace(":", ": ").replace("_", " ")
    }

    /**
     * Clears the request and scan latch and hides approval and loading views, putting the screen
     * back into scan mode.
     */
    fun resetToCamera() {
        pendingRequest = null
        hasScanned = false
        binding.cameraContainer.visibility = View.VISIBLE
        binding.approvalContainer.visibility = View.GONE
        binding.loadingOverlay.visibility = View.GONE
        // A deep link opens this screen without the camera: start it on the first return to it
        if (cameraProvider == null) setupCamera()
    }

    private fun approveConnection() {
        val request = pendingRequest ?: return
        val app = application as RMOZWalletApp
        val walletAddress = app.preferences.addressRmz ?: run {
            Toast.makeText(this, "No wallet found", Toast.LENGTH_SHORT).show()
            return
        }

        val privateKeyHex = app.preferences.privateKey
        if (privateKeyHex == null) {
            Toast.makeText(this, "Cannot access wallet key", Toast.LENGTH_SHORT).show()
            return
        }

        binding.loadingOverlay.visibility = View.VISIBLE
        binding.tvLoadingMsg.text = getString(R.string.connecting)

        // Same pattern as approveTransaction: IO work inside, result or failure shown on the main
        // thread.
        lifecycleScope.launch {
            try {
                val success = sendConnectionResponse(request, walletAddress, privateKeyHex, approved = true)
                withContext(Dispatchers.Main) {
                    showConnectionApprovalResult(success)
                }
            } catch (e: Exception) {
                Timber.e(e, "Failed to send connection response")
                withContext(Dispatchers.Main) {
                    showConnectionFailure()
                }
            }
        }
    }

    private fun rejectConnection() {
        // Without a pending request, rejecting just closes the screen.
        val request = pendingRequest ?: run { finish(); return }
        lifecycleScope.launch {
            // Sends approved = false with empty address and key; any error is ignored, since the
            // screen closes regardless.
            try { sendConnectionResponse(request, "", "", approved = false) }
            catch (_: Exception) {}
        }
        Toast.makeText(this, R.string.connection_rejected, Toast.LENGTH_SHORT).show()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private suspend fun sendConnectionResponse(
        request: DAppConnectRequest,
        walletAddress: String,
        privateKeyHex: String,
        approved: Boolean
    ): Boolean = withContext(Dispatchers.IO) {
        // Runs postConnectionResponse on the IO dispatcher; the approved flag picks the response
        // kind.
        postConnectionResponse(request, approved, privateKeyHex, walletAddress)
    }

    private fun vibrateSuccess() {
        try {
            // A one-shot 100 ms pulse at default strength; a missing service or any exception is
            // ignored, so scanning continues without feedback.
            val vibrator = getSystemService(VIBRATOR_SERVICE) as? android.os.Vibrator
            vibrator?.vibrate(
                android.os.VibrationEffect.createOneShot(
                    100, android.os.VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
        } catch (_: Exception) {}
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the camera worker thread created in onCreate.
        cameraExecutor.shutdown()
    }
}
