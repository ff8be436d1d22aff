/*
 * Collects a destination address and an amount, checks them locally, and submits a payment through
 * the app's API client using the stored private key. onCreate wires the buttons and starts an
 * asynchronous balance fetch that fills availableBalance, which sendPayment later compares
 * against. Until that fetch succeeds the balance stays 0.0, so any positive amount is rejected as
 * insufficient funds. A non-blank QR scan result overwrites the address field. A successful send
 * saves a SENT TransactionRecord in preferences, returns RESULT_OK and closes the activity.
 */
package com.valdania.wallet.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.valdania.wallet.R
import com.valdania.wallet.RMOZWalletApp
import com.valdania.wallet.data.model.TransactionRecord
import com.valdania.wallet.data.model.TransactionType
import com.valdania.wallet.databinding.ActivitySendBinding
import kotlinx.coroutines.launch
import timber.log.Timber
import java.text.NumberFormat
import java.util.Locale

/**
 * Send payment activity
 */
class SendActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySendBinding
    private val app by lazy { application as RMOZWalletApp }
    
    /**
     * Set only by loadBalance. A failed result keeps the previous value, and a success that
     * carries null resets it to 0.0.
     */
    private var availableBalance: Double = 0.0

    // QR Scanner result
    private val scanQRLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The scanner returns the address under the "address" extra. A missing or blank value
            // leaves the field unchanged.
            val address = result.data?.getStringExtra("address")
            if (!address.isNullOrBlank()) {
                binding.etAddress.setText(address)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySendBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupUI()
        loadBalance()
    }

    private fun setupUI() {
        // Back button
        binding.btnBack.setOnClickListener {
            finish()
        }

        // Scan QR button
        binding.btnScanQR.setOnClickListener {
            val intent = Intent(this, ScanQRActivity::class.java)
            scanQRLauncher.launch(intent)
        }

        // Send button
        binding.btnSend.setOnClickListener {
            sendPayment()
        }
    }

    private fun loadBalance() {
        // Without a stored RMZ address no fetch runs, so the balance shown stays as laid out and
        // the limit stays 0.0.
        val addressRmz = app.preferences.addressRmz ?: return

        lifecycleScope.launch {
            try {
                val result = app.apiClient.getBalance(addressRmz)
                if (result.isSuccess) {
                    availableBalance = result.getOrNull() ?: 0.0
                    // Locale.US fixes the separators whatever the device locale, so 1234.5 becomes
                    // "1,234.50".
                    val formattedBalance = NumberFormat.getNumberInstance(Locale.US).apply {
                        minimumFractionDigits = 2
                        maximumFractionDigits = 2
                    }.format(availableBalance)
                    binding.tvAvailable.text = getString(R.string.available_balance, formattedBalance)
                }
            } catch (e: Exception) {
                Timber.e(e, "Error loading balance")
            }
        }
    }

    private fun sendPayment() {
        // Both inputs are trimmed so that spaces picked up when pasting don't break the length
        // checks below.
        val address = binding.etAddress.text.toString().trim()
        val amountStr = binding.etAmount.text.toString().trim()

        // Validate address
        if (address.isBlank()) {
            Toast.makeText(this, R.string.invalid_address, Toast.LENGTH_SHORT).show()
            binding.etAddress.requestFocus()
            return
        }

        // Validate address format (RMZ address or 64-character hex string)
        if (!isValidAddress(address)) {
            Toast.makeText(this, R.string.invalid_address, Toast.LENGTH_SHORT).show()
            binding.etAddress.requestFocus()
            return
        }

        // Validate amount
        val amount = amountStr.toDoubleOrNull()
        if (amount == null || amount <= 0) {
            Toast.makeText(this, R.string.invalid_amount, Toast.LENGTH_SHORT).show()
            binding.etAmount.requestFocus()
            return
        }

        // Check if amount exceeds available balance
        if (amount > availableBalance) {
            Toast.makeText(this, R.string.insufficient_funds, Toast.LENGTH_SHORT).show()
            binding.etAmount.requestFocus()
            return
        }

        // Show loading
        binding.progressBar.visibility = View.VISIBLE
        // Disabling the button blocks a second submission while the request runs. Each path below
        // re-enables it unless the activity finishes.
        binding.btnSend.isEnabled = false

        val privateKey = app.preferences.privateKey
        // The key is checked only after the loading state is shown, so this branch has to undo
        // that state itself.
        if (privateKey == null) {
            Toast.makeText(this, "No wallet found", Toast.LENGTH_LONG).show()
            binding.progressBar.visibility = View.GONE
            binding.btnSend.isEnabled = true
            return
        }

        lifecycleScope.launch {
            try {
                val result = app.apiClient.sendPayment(privateKey, address, amount)
                
                // The spinner and the button are reset before the branch, so the success path and
                // the error result path share this cleanup.
                binding.progressBar.visibility = View.GONE
                binding.btnSend.isEnabled = true

                if (result.isSuccess) {
                    val txHash = result.getOrNull()
                    Toast.makeText(
                        this@SendActivity,
                        getString(R.string.transaction_sent),
                        Toast.LENGTH_LONG
                    ).show()

                    // Save transaction locally
                    val addressRmz = app.preferences.addressRmz ?: ""
                    // A missing hash or a missing own address is stored as an empty string, and
                    // the record is still saved.
                    app.preferences.saveTransaction(
                        TransactionRecord(
                            txHash = txHash ?: "",
                            fromAddress = addressRmz,
                            toAddress = address,
                            amount = amount,
                            timestamp = System.currentTimeMillis(),
                            type = TransactionType.SENT
                        )
                    )

                    // RESULT_OK tells the launching screen that a payment went out.
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    // A failure result is shown to the user but not logged, unlike the thrown
                    // exceptions handled below.
                    val error = result.exceptionOrNull()?.message ?: "Unknown error"
                    Toast.makeText(
                        this@SendActivity,
                        "Error: $error",
                        Toast.LENGTH_LONG
                    ).show()
                }
            } catch (e: Exception) {
                // An exception thrown by the call gets the same UI reset, is logged, and has its
                // message shown.
                binding.progressBar.visibility = View.GONE
                binding.btnSend.isEnabled = true
                Timber.e(e, "Error sending payment")
                Toast.makeText(
                    this@SendActivity,
                    "Error: ${e.message}",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun isValidAddress(address: String): Boolean {
        // RMZ address format: 38 characters, starts with RMZ1 (case-insensitive)
        if (address.length == 38 && address.startsWith("RMZ1", ignoreCase = true)) {
            // Only the length and the prefix are checked here; the remaining 34 characters can be
            // anything.
            return true
        }
        
        // 64 hex characters
        if (address.length == 64 && address.all { it.isDigit() || it in 'a'..'f' || it in 'A'..'F' }) {
            // For example, 64 characters made of 0-9 and a-f in either case pass, while a
            // 64-character string that contains 'g' falls through to false.
            return true
        }
        
        return false
    }
}
