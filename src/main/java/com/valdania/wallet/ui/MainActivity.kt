/*
 * Main wallet screen that shows either a no-wallet overlay or the wallet view, depending on
 * whether preferences report a stored wallet. onCreate inflates the binding, wires the buttons and
 * refreshes once. onResume and OK results from child screens refresh again. Each refresh sets
 * visibility and labels synchronously. It then starts two coroutines in lifecycleScope that call
 * the API client and write the balance and the transaction list when they finish. The list first
 * shows locally stored transactions, then is replaced by node history when that is non-empty.
 */
package com.valdania.wallet.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.valdania.wallet.R
import com.valdania.wallet.RMOZWalletApp
import com.valdania.wallet.data.model.TransactionRecord
import com.valdania.wallet.data.model.TransactionStatus
import com.valdania.wallet.data.model.TransactionType
import com.valdania.wallet.databinding.ActivityMainBinding
import com.valdania.wallet.network.RmozApiClient
import kotlinx.coroutines.launch
import timber.log.Timber
import java.text.NumberFormat
import java.util.Locale

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * Lazy, so the cast to the app class runs on first use rather than during construction, when
     * the activity may not yet be attached to its application.
     */
    private val app by lazy { application as RMOZWalletApp }
    /**
     * One adapter instance lives for the activity; each submitList replaces its whole contents.
     */
    private val transactionAdapter = TransactionAdapter()

    /**
     * Result launchers must be registered before the activity is started, which field
     * initialisation satisfies. Create and import share this launcher, and only RESULT_OK triggers
     * the extra refresh.
     */
    private val createWalletLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            refreshUI()
        }
    }

    /**
     * Shared by the send and scan screens, so either returning OK refreshes balance and history.
     */
    private val sendLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            refreshUI()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupUI()
        refreshUI()
    }

    override fun onResume() {
        super.onResume()
        // onResume also follows onCreate, so a fresh start runs refreshUI twice and launches two
        // pairs of network calls.
        refreshUI()
    }

    private fun setupUI() {
        // Settings button
        binding.btnSettings.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        // No-wallet action buttons
        binding.btnCreateWallet.setOnClickListener {
            val intent = Intent(this, CreateWalletActivity::class.java)
            createWalletLauncher.launch(intent)
        }

        binding.btnImportWallet.setOnClickListener {
            val intent = Intent(this, ImportWalletActivity::class.java)
            createWalletLauncher.launch(intent)
        }

        // Wallet action buttons
        binding.btnSend.setOnClickListener {
            val intent = Intent(this, SendActivity::class.java)
            sendLauncher.launch(intent)
        }
        binding.btnReceive.setOnClickListener {
            startActivity(Intent(this, ReceiveActivity::class.java))
        }
        binding.btnScan.setOnClickListener {
            sendLauncher.launch(Intent(this, ScanQRActivity::class.java))
        }
        binding.btnContacts.setOnClickListener {
            startActivity(Intent(this, ContactsActivity::class.java))
        }
        binding.btnDApp.setOnClickListener {
            startActivity(Intent(this, DAppConnectActivity::class.java))
        }
        binding.btnAssets.setOnClickListener {
            startActivity(Intent(this, AssetsActivity::class.java))
        }

        // Transactions RecyclerView
        binding.rvTransactions.layoutManager = LinearLayoutManager(this)
        binding.rvTransactions.adapter = transactionAdapter
    }

    private fun refreshUI() {
        // The wallet branch shows the views before the loaders start, so the balance and list fill
        // in later on top of an already visible layout.
        if (app.preferences.hasWallet()) {
            showWalletUI()
            loadBalance()
            loadTransactions()
        } else {
            showNoWalletUI()
        }
    }

    private fun showWalletUI() {
        binding.noWalletOverlay.visibility = View.GONE
        binding.cardBalance.visibility = View.VISIBLE
        binding.buttonsRow.visibility = View.VISIBLE
        binding.tvTransactionsLabel.visibility = View.VISIBLE
        binding.rvTransactions.visibility = View.VISIBLE

        // With no address the label is empty, and both loaders return early, so the balance text
        // is left unchanged.
        val address = app.preferences.addressRmz ?: ""
        binding.tvAddress.text = address
        val walletName = app.preferences.getWalletName()
        binding.tvWalletName.text = if (!walletName.isNullOrBlank()) walletName else getString(R.string.app_name)
    }

    private fun showNoWalletUI() {
        binding.noWalletOverlay.visibility = View.VISIBLE
        // INVISIBLE keeps the card's layout space, while the other wallet views are GONE and
        // collapse.
        binding.cardBalance.visibility = View.INVISIBLE
        binding.buttonsRow.visibility = View.GONE
        binding.tvTransactionsLabel.visibility = View.GONE
        binding.rvTransactions.visibility = View.GONE
        binding.tvNoTransactions.visibility = View.GONE
    }

    private fun loadBalance() {
        val address = app.preferences.addressRmz ?: return

        lifecycleScope.launch {
            try {
                val result = app.apiClient.getBalance(address)
                if (result.isSuccess) {
                    // A successful result that holds null is shown as 0.00.
                    val balance = result.getOrNull() ?: 0.0
                    // Locale.US pins the separators regardless of the device locale, so 1234.5
                    // becomes "1,234.50 SAR".
                    val formatter = NumberFormat.getNumberInstance(Locale.US).apply {
                        minimumFractionDigits = 2
                        maximumFractionDigits = 2
                    }
                    binding.tvBalance.text = "${formatter.format(balance)} SAR"
                } else {
                    binding.tvBalance.text = "-- SAR"
                    Timber.e(result.exceptionOrNull(), "Failed to load balance")
                }
            } catch (e: Exception) {
                // Exceptions thrown by the call, rather than returned as a failed result, end with
                // the same placeholder text.
                binding.tvBalance.text = "-- SAR"
                Timber.e(e, "Error loading balance")
            }
        }
    }

    private fun loadTransactions() {
        val address = app.preferences.addressRmz ?: return

        // Show local transactions immediately
        val localTxs = app.preferences.getTransactions()
        // An empty local list changes nothing here; whether to show the empty state waits for the
        // node result.
        if (localTxs.isNotEmpty()) {
            binding.tvNoTransactions.visibility = View.GONE
            binding.rvTransactions.visibility = View.VISIBLE
            transactionAdapter.submitList(localTxs)
        }

        // Fetch recent transactions from the node
        lifecycleScope.launch {
            try {
                val result = app.apiClient.getTransactionHistory(address)
                // A failed result is dropped silently: no log is written and whatever the local
                // pass showed stays.
                if (result.isSuccess) {
                    val nodeTxs = result.getOrNull() ?: emptyList()
                    // A direction of "sent" puts the wallet address as sender and the counterparty
                    // as receiver. Any other value is treated as received and swapped. Seconds
                    // become milliseconds, so 60 becomes 60000. Amounts are divided from minor
                    // units, and every record is marked CONFIRMED.
                    nodeTxs.map { tx ->
                        TransactionRecord(
                            txHash      = tx.hash ?: "",
                            fromAddress = if (tx.direction == "sent") address else tx.counterparty ?: "",
                            toAddress   = if (tx.direction == "sent") tx.counterparty ?: "" else address,
                            amount    = tx.amount.toDouble() / RmozApiClient.MINOR_UNITS_PER_UNIT,
                            timestamp = tx.timestamp * 1000L,
                            type      = if (tx.direction == "sent") TransactionType.SENT
                                       else TransactionType.RECEIVED,
                            status    = TransactionStatus.CONFIRMED
                        )
                    }
                        .takeIf { it.isNotEmpty() }?.let { records ->
                            binding.tvNoTransactions.visibility = View.GONE
                            binding.rvTransactions.visibility = View.VISIBLE
                            // Node records replace the local list entirely rather than being
                            // merged with it.
                            transactionAdapter.submitList(records)
                        }
                        ?: run {
                            // The empty-state text appears only when both the local list and the
                            // node history are empty.
                            if (localTxs.isEmpty()) {
                                binding.tvNoTransactions.visibility = View.VISIBLE
                                binding.rvTransactions.visibility = View.GONE
                            }
                        }
                }
            } catch (e: Exception) {
                // Only logged; the list keeps whatever the local pass showed.
                Timber.e(e, "Error fetching transaction history from node")
            }
        }
    }
}
