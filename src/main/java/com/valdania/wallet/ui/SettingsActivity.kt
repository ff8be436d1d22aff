/*
 * Shows and edits the node and explorer settings kept in the app's WalletPreferences, and lets the
 * user export or delete the stored wallet. onCreate inflates the binding, wires the buttons in
 * setupUI and then fills the fields in loadSettings. Both of those read the binding, so they must
 * run after it is set. Saving checks the node fields before writing anything. Export copies the
 * seed phrase, or else the private key, to the clipboard as a sensitive clip. Deletion asks for
 * confirmation, clears the wallet and finishes with RESULT_OK.
 */
package com.valdania.wallet.ui

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.valdania.wallet.R
import com.valdania.wallet.RMOZWalletApp
import com.valdania.wallet.data.local.WalletPreferences
import com.valdania.wallet.databinding.ActivitySettingsBinding

class SettingsActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySettingsBinding
    /**
     * Lazy, so the cast runs on first use inside onCreate; it throws if the application object is
     * not an RMOZWalletApp.
     */
    private val app by lazy { application as RMOZWalletApp }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupUI()
        loadSettings()
    }

    private fun setupUI() {
        binding.btnBack.setOnClickListener { finish() }

        binding.btnSave.setOnClickListener { saveSettings() }

        binding.btnExportWallet.setOnClickListener { exportWallet() }
        binding.btnDeleteWallet.setOnClickListener { confirmDeleteWallet() }
    }

    private fun loadSettings() {
        binding.etNodeUrl.setText(app.preferences.getNodeUrl())
        binding.etNodePort.setText(app.preferences.getNodePort())
        binding.etExplorerUrl.setText(app.preferences.getExplorerUrl())

        // Show wallet address
        if (app.preferences.hasWallet()) {
            // Falls back to an empty string when hasWallet is true but no address is stored.
            binding.tvWalletAddress.text = app.preferences.addressRmz ?: ""
            binding.cardWallet.visibility = View.VISIBLE
        } else {
            binding.cardWallet.visibility = View.GONE
        }
    }

    private fun saveSettings() {
        // Both fields are trimmed, so input made only of spaces counts as blank and is rejected
        // below.
        val url = binding.etNodeUrl.text.toString().trim()
        val port = binding.etNodePort.text.toString().trim()

        // Validation stops at the first blank field and saves nothing. Each check that passes
        // clears its earlier error, so an old message does not stay on screen.
        if (url.isBlank()) {
            binding.tilNodeUrl.error = "URL required"
            return
        }
        binding.tilNodeUrl.error = null

        if (port.isBlank()) {
            binding.tilNodePort.error = "Port required"
            return
        }
        binding.tilNodePort.error = null

        // A blank explorer field is not an error; it becomes
        // WalletPreferences.DEFAULT_EXPLORER_URL, so saving with it empty restores the default.
        val explorer = binding.etExplorerUrl.text.toString().trim().let {
            if (it.isBlank()) WalletPreferences.DEFAULT_EXPLORER_URL else it
        }
        app.preferences.saveExplorerUrl(explorer)
        // The node URL and port are not written here; they are handed to the app through
        // updateApiConfig.
        app.updateApiConfig(url, port)
        Toast.makeText(this, getString(R.string.settings_saved), Toast.LENGTH_SHORT).show()
    }

    private fun exportWallet() {
        // The seed phrase comes first. The private key is read only when no mnemonic is stored, so
        // each click copies at most one secret.
        val mnemonic = app.preferences.mnemonic
        if (mnemonic != null) {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = sensitiveClip("RMOZ Seed Phrase", mnemonic)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "Seed phrase copied to clipboard", Toast.LENGTH_SHORT).show()
        } else {
            // No seed phrase stored, fall back to the private key
            val pk = app.preferences.privateKey
            if (pk != null) {
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = sensitiveClip("RMOZ Private Key", pk)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(this, "Private key copied to clipboard", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "No wallet found", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Only the dialog's positive button deletes. The negative button has a null listener, which
     * just dismisses the dialog.
     */
    private fun confirmDeleteWallet() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.delete_wallet))
            .setMessage(getString(R.string.confirm_delete))
            .setPositiveButton(getString(R.string.delete)) { _, _ ->
                deleteWallet()
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    private fun deleteWallet() {
        app.preferences.deleteWallet()
        Toast.makeText(this, "Wallet deleted", Toast.LENGTH_SHORT).show()
        // Tells the activity that started this screen, if it asked for a result, that the wallet
        // was removed.
        setResult(RESULT_OK)
        finish()
    }

}

/** A plain-text clip marked sensitive, so that the system and keyboards do not show or keep it. */
internal fun sensitiveClip(label: String, text: String): ClipData = ClipData.newPlainText(label, text).apply {
    description.extras = PersistableBundle().apply { putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true) }
}
