/*
 * Lists the assets stored in app preferences, offers a bottom sheet for adding one by contract
 * address, and shows a dialog for removing one. Preferences are the source of truth: onCreate,
 * onResume, a successful add and a confirmed removal all call loadAssets, which refills the
 * adapter and switches the empty state. In the sheet, each text change cancels the pending lookup,
 * clears the preview and, after a 600 ms pause, asks the API client about the typed address using
 * the explorer URL. A successful lookup becomes foundAsset, and the Add button saves that value.
 */
package com.valdania.wallet.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.valdania.wallet.R
import com.valdania.wallet.RMOZWalletApp
import com.valdania.wallet.data.local.AddedAsset
import com.valdania.wallet.databinding.ActivityAssetsBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class AssetsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAssetsBinding
    private val app by lazy { application as RMOZWalletApp }
    private lateinit var adapter: AssetAdapter
    /**
     * Kept on the activity rather than in a sheet, so it outlives any one sheet, and the next text
     * change in any sheet cancels it.
     */
    private var lookupJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAssetsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        adapter = AssetAdapter(onRemove = { asset -> confirmRemoveAsset(asset) })
        binding.rvAssets.layoutManager = LinearLayoutManager(this)
        binding.rvAssets.adapter = adapter

        binding.btnBack.setOnClickListener { finish() }
        binding.fabAddAsset.setOnClickListener { showAddAssetSheet() }

        loadAssets()
    }

    override fun onResume() {
        super.onResume()
        // Reading preferences again here shows changes made while the screen was in the
        // background. This also means opening the screen loads the list twice, once from onCreate
        // and once here.
        loadAssets()
    }

    // ── Load assets from preferences ──────────────────────────────────────────

    private fun loadAssets() {
        val assets = app.preferences.getAssets()
        adapter.submitList(assets)
        // The empty state and the list are always shown one at a time: an empty list shows only
        // emptyState, and a non-empty list shows only rvAssets.
        binding.emptyState.visibility = if (assets.isEmpty()) View.VISIBLE else View.GONE
        binding.rvAssets.visibility   = if (assets.isEmpty()) View.GONE    else View.VISIBLE
    }

    // ── Add asset bottom sheet ─────────────────────────────────────────────────

    private fun showAddAssetSheet() {
        val sheet  = BottomSheetDialog(this, R.style.BottomSheetStyle)
        val sheetView = layoutInflater.inflate(R.layout.sheet_add_asset, null)
        sheet.setContentView(sheetView)
        sheet.behavior.peekHeight = 600

        val tilAddress      = sheetView.findViewById<TextInputLayout>(R.id.tilAssetAddress)
        val etAddress       = sheetView.findViewById<TextInputEditText>(R.id.etAssetAddress)
        val progress        = sheetView.findViewById<LinearProgressIndicator>(R.id.progressLookup)
        val previewCard     = sheetView.findViewById<View>(R.id.previewCard)
        val tvPreviewName   = sheetView.findViewById<TextView>(R.id.tvPreviewName)
        val tvPreviewSymbol = sheetView.findViewById<TextView>(R.id.tvPreviewSymbol)
        val tvPreviewDecimals = sheetView.findViewById<TextView>(R.id.tvPreviewDecimals)
        val tvPreviewContract = sheetView.findViewById<TextView>(R.id.tvPreviewContract)
        val tvPreviewType   = sheetView.findViewById<TextView>(R.id.tvPreviewType)
        val btnAdd          = sheetView.findViewById<MaterialButton>(R.id.btnAddConfirm)
        val btnScan         = sheetView.findViewById<ImageButton>(R.id.btnScanAsset)

        // Shared by the text watcher and the Add listener. It is non-null only after a successful
        // lookup for the current text.
        var foundAsset: AddedAsset? = null
        progress.visibility   = View.GONE
        previewCard.visibility = View.GONE
        btnAdd.isEnabled       = false

        etAddress.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Cancelling first means only a lookup for the newest text can update the sheet. A
                // job still inside its delay stops before making any request.
                lookupJob?.cancel()
                val text = s.toString().trim()
                // This reset runs before the length check, so trimming the text below ten
                // characters also hides the preview and disables Add.
                foundAsset = null
                btnAdd.isEnabled        = false
                previewCard.visibility  = View.GONE
                progress.visibility     = View.GONE
                tilAddress.error        = null

                // Trimmed input shorter than ten characters starts no lookup; for example,
                // "0x1234" (six characters) leaves the sheet idle.
                if (text.length < 10) return

                lookupJob = lifecycleScope.launch {
                    // Each keystroke within 600 ms cancels this job through the cancel above, so a
                    // quick burst of typing sends only one request, for the final text.
                    delay(600) // debounce
                    progress.visibility = View.VISIBLE

                    val client = app.apiClient
                    val url    = app.preferences.getExplorerUrl()
                    val result = client.getAssetInfo(text, url)

                    progress.visibility = View.GONE
                    // On success, missing fields fall back: the symbol becomes the first six
                    // characters of the typed text in upper case ("abcdef123456" gives "ABCDEF"),
                    // the name becomes "Unknown", the contract becomes the typed text and the icon
                    // becomes an empty string, and the balance starts at "0". On failure, a
                    // message containing "not found" shows the asset_not_found string; any other
                    // failure shows its own message or the generic error string. Either way
                    // foundAsset stays null, so Add stays disabled.
                    result.fold(
                        onSuccess = { info ->
                            val symbol   = info.symbol ?: text.take(6).uppercase()
                            val name     = info.name ?: "Unknown"
                            val decimals = info.decimals

                            foundAsset = AddedAsset(
                                contractAddress = info.contract_address ?: text,
                                name            = name,
                                symbol          = symbol,
                                decimals        = decimals,
                                iconUrl         = info.icon_url ?: "",
                                balance         = "0",
                            )
                            btnAdd.isEnabled      = true
                            previewCard.visibility = View.VISIBLE
                            tvPreviewName.text     = name
                            tvPreviewSymbol.text   = symbol
                            tvPreviewDecimals.text = "$decimals decimals"
                            tvPreviewContract.text = info.contract_address ?: text
                            tvPreviewType.text     = info.asset_type ?: "contract"
                            tilAddress.error       = null
                        },
                        onFailure = { e ->
                            tilAddress.error = if (e.message?.contains("not found") == true)
                                getString(R.string.asset_not_found)
                            else
                                e.message ?: getString(R.string.error)
                            Timber.w(e, "Asset lookup failed")
                        }
                    )
                }
            }
        })

        btnAdd.setOnClickListener {
            // A null foundAsset does nothing. A saved asset closes the sheet and reloads the list
            // so the new row appears at once.
            foundAsset?.let {
                app.preferences.addAsset(it)
                sheet.dismiss()
                loadAssets()
                Toast.makeText(this, "${it.symbol} ${getString(R.string.asset_added)}", Toast.LENGTH_SHORT).show()
            }
        }

        btnScan.setOnClickListener {
            Toast.makeText(this, "Scan a contract address QR", Toast.LENGTH_SHORT).show()
        }

        sheet.show()
    }

    // ── Remove confirmation ───────────────────────────────────────────────────

    private fun confirmRemoveAsset(asset: AddedAsset) {
        // Removal happens only on the positive button and matches by contractAddress. The negative
        // button has no listener and just closes the dialog.
        AlertDialog.Builder(this)
            .setTitle(R.string.remove_asset)
            .setMessage("Remove ${asset.name} (${asset.symbol}) from your wallet?")
            .setPositiveButton(R.string.delete) { _, _ ->
                app.preferences.removeAsset(asset.contractAddress)
                // Reloading refreshes the adapter and shows the empty state if the last asset was
                // just removed.
                loadAssets()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
