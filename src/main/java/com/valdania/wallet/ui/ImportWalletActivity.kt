/*
 * An activity that imports a wallet from either a mnemonic phrase or a raw hex private key, saves
 * it through the app preferences and closes with RESULT_OK. Each import path checks its input
 * first and shows an error on the matching text field, then shows the progress bar and disables
 * its own button. It then runs the import in a block posted to the root view 300 ms later, and
 * reports failure with a toast. The advancedVisible flag controls whether the hex field and its
 * button are shown.
 */
package com.valdania.wallet.ui

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.valdania.wallet.R
import com.valdania.wallet.RMOZWalletApp
import com.valdania.wallet.crypto.RmozCrypto
import com.valdania.wallet.databinding.ActivityImportWalletBinding
import java.util.Locale

/**
 * Import an RMOZ wallet from a 24-word mnemonic phrase,
 * with an optional advanced mode for raw hex private keys.
 */
class ImportWalletActivity : AppCompatActivity() {

    private lateinit var binding: ActivityImportWalletBinding

    /**
     * Cast lazily, so the application object is first read inside a posted import block, where the
     * wallet gets saved.
     */
    private val app: RMOZWalletApp by lazy { application as RMOZWalletApp }
    /**
     * Starts false, so the first toggle click shows the hex section.
     */
    private var advancedVisible = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityImportWalletBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupUI()
    }

    private fun setupUI() {
        binding.btnBack.setOnClickListener { finish() }

        binding.btnImport.setOnClickListener { importFromSeedPhrase() }

        binding.btnToggleAdvanced.setOnClickListener { toggleAdvanced() }

        binding.btnImportHex.setOnClickListener { importFromHex() }
    }

    /**
     * Standard mnemonic import:
     * - validate the seed phrase (exactly 24 words)
     * - derive keys
     * - save wallet
     */
    private fun importFromSeedPhrase() {
        val phrase = binding.etSeedPhrase.text.toString().trim()
        // The lowercased words are used only for counting, and the original phrase goes on to
        // validation and import. Trimming first avoids an empty leading token, and a whitespace
        // run counts as one separator, so "a  b" gives 2 words; empty input gives one empty word
        // and fails the count.
        val words = phrase.lowercase(Locale.ROOT).split(Regex("\\s+"))

        // The count is checked before isValidMnemonic so a wrong length gets its own error
        // message.
        if (words.size != 24) {
            binding.tilSeedPhrase.error = getString(R.string.invalid_seed_phrase_count)
            return
        }

        if (!RmozCrypto.isValidMnemonic(phrase)) {
            binding.tilSeedPhrase.error = getString(R.string.invalid_seed_phrase)
            return
        }

        binding.tilSeedPhrase.error = null
        binding.progressBar.visibility = View.VISIBLE
        binding.btnImport.isEnabled = false

        // View.postDelayed runs the block on the UI thread after 300 ms, so the toasts and view
        // changes inside it need no thread switch.
        binding.root.postDelayed({
            try {
                val wallet = RmozCrypto.importWalletFromMnemonic(phrase)
                if (wallet != null) {
                    app.preferences.saveWallet(wallet)
                    Toast.makeText(this, "Wallet imported successfully", Toast.LENGTH_SHORT).show()
                    setResult(RESULT_OK)
                    finish()
                } else {
                    Toast.makeText(this, getString(R.string.invalid_seed_phrase), Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this, "Error importing wallet: ${e.message}", Toast.LENGTH_LONG).show()
            }

            // This runs after every outcome, including after finish(), so the button comes back
            // whenever the import returned null or threw.
            binding.progressBar.visibility = View.GONE
            binding.btnImport.isEnabled = true
        }, 300)
    }

    /**
     * Advanced import:
     * - validate raw 32-byte hex private key
     */
    private fun importFromHex() {
        val keyHex = binding.etPrivateKey.text.toString().trim()

        // 64 hex characters encode 32 bytes, and both letter cases are accepted, so "00ff…" and
        // "00FF…" both pass.
        val isHex64 = keyHex.length == 64 &&
            keyHex.all { it.isDigit() || it in 'a'..'f' || it in 'A'..'F' }

        if (!isHex64) {
            binding.tilPrivateKey.error = getString(R.string.invalid_private_key)
            return
        }

        binding.tilPrivateKey.error = null
        binding.progressBar.visibility = View.VISIBLE
        binding.btnImportHex.isEnabled = false

        // Same flow as the mnemonic import, but with the hex button and the private-key error
        // text.
        binding.root.postDelayed({
            try {
                val wallet = RmozCrypto.importWallet(keyHex)
                if (wallet != null) {
                    app.preferences.saveWallet(wallet)
                    Toast.makeText(this, "Wallet imported successfully", Toast.LENGTH_SHORT).show()
                    setResult(RESULT_OK)
                    finish()
                } else {
                    Toast.makeText(this, getString(R.string.invalid_private_key), Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this, "Error importing wallet: ${e.message}", Toast.LENGTH_LONG).show()
            }

            binding.progressBar.visibility = View.GONE
            binding.btnImportHex.isEnabled = true
        }, 300)
    }

    /**
     * Shows/hides the advanced section (raw HEX import).
     */
    private fun toggleAdvanced() {
        // Flipping the flag first means the branch below sets visibility and the button label for
        // the new state.
        advancedVisible = !advancedVisible

        if (advancedVisible) {
            binding.tilPrivateKey.visibility = View.VISIBLE
            binding.btnImportHex.visibility = View.VISIBLE
            binding.btnToggleAdvanced.text = getString(R.string.hide_advanced)
        } else {
            binding.tilPrivateKey.visibility = View.GONE
            binding.btnImportHex.visibility = View.GONE
            binding.btnToggleAdvanced.text = getString(R.string.advanced_import_hex)
        }
    }
}
