/*
 * Generates a new wallet, shows its seed phrase and address, and saves it only after the user
 * confirms. The single btnCreate button has two roles, chosen by isCreated. The first tap runs
 * createWallet, which fills createdWallet and changes the button text. The next tap runs
 * saveAndFinish, which stores that wallet and returns RESULT_OK to the caller. Copying also reads
 * createdWallet, so nothing is copied or saved before generation succeeds.
 */
package com.valdania.wallet.ui

import android.app.Activity
import android.content.ClipboardManager
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.GridLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.valdania.wallet.R
import com.valdania.wallet.RMOZWalletApp
import com.valdania.wallet.crypto.RmozCrypto
import com.valdania.wallet.data.model.Wallet
import com.valdania.wallet.databinding.ActivityCreateWalletBinding

class CreateWalletActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCreateWalletBinding
    private var createdWallet: Wallet? = null
    /**
     * Set only after createdWallet is assigned, so once this is true saveAndFinish has a wallet to
     * store.
     */
    private var isCreated = false
    private val app by lazy { application as RMOZWalletApp }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCreateWalletBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupUI()
    }

    private fun setupUI() {
        binding.btnBack.setOnClickListener { finish() }
        
        binding.btnCopy.setOnClickListener { copySeedPhrase() }
        
        binding.btnCreate.setOnClickListener {
            if (!isCreated) {
                createWallet()
            } else {
                saveAndFinish()
            }
        }
    }

    private fun createWallet() {
        binding.progressBar.visibility = View.VISIBLE
        binding.btnCreate.isEnabled = false

        // Runs on the main thread 500 ms later, so the progress bar shown above has a chance to
        // draw before generation starts.
        binding.root.postDelayed({
            try {
                val wallet = RmozCrypto.createWallet()
                createdWallet = wallet
                isCreated = true

                // Show seed phrase
                binding.tvKeyLabel.visibility = View.VISIBLE
                binding.cardKey.visibility = View.VISIBLE
                displaySeedPhrase(wallet.mnemonic ?: "")

                // Show address
                binding.tvAddressLabel.visibility = View.VISIBLE
                binding.tvAddress.visibility = View.VISIBLE
                binding.tvAddress.text = wallet.addressRmz

                binding.btnCopy.visibility = View.VISIBLE
                binding.btnCreate.text = getString(R.string.i_saved_my_seed_phrase)

            } catch (e: Exception) {
                Toast.makeText(this, "Error creating wallet: ${e.message}", Toast.LENGTH_LONG).show()
            }
            // Reached after both success and failure, so the button is never left disabled.
            binding.progressBar.visibility = View.GONE
            binding.btnCreate.isEnabled = true
        }, 500)
    }

    private fun displaySeedPhrase(mnemonic: String) {
        // Words are split on single spaces, and each word becomes a numbered tile.
        val words = mnemonic.split(" ")
        val gridLayout = binding.gridSeedPhrase
        gridLayout.removeAllViews()

        words.forEachIndexed { index, word ->
            val tv = TextView(this).apply {
                text = "${index + 1}. $word"
                textSize = 13f
                setTextColor(resources.getColor(R.color.text_primary, theme))
                setBackgroundResource(R.drawable.bg_seed_word)
                gravity = Gravity.CENTER
                setPadding(12, 10, 12, 10)
            }
            val params = GridLayout.LayoutParams().apply {
                width = 0
                height = GridLayout.LayoutParams.WRAP_CONTENT
                // index % 3 fills three equal-weight columns row by row: word 4 (index 3) starts a
                // new row in column 0, and word 5 goes to column 1.
                columnSpec = GridLayout.spec(index % 3, 1f)
                setMargins(4, 4, 4, 4)
            }
            gridLayout.addView(tv, params)
        }
    }

    private fun copySeedPhrase() {
        val wallet = createdWallet ?: return
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // Falls back to the private key hex when the wallet has no mnemonic.
        clipboard.setPrimaryClip(sensitiveClip("RMOZ Seed Phrase", wallet.mnemonic ?: wallet.privateKeyHex))
        Toast.makeText(this, "Seed phrase copied to clipboard", Toast.LENGTH_SHORT).show()
    }

    private fun saveAndFinish() {
        // Does nothing if no wallet was generated.
        createdWallet?.let {
            app.preferences.saveWallet(it)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
