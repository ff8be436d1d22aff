package com.valdania.wallet

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import com.valdania.wallet.TestSupport.OTHER_KEY
import com.valdania.wallet.TestSupport.app
import com.valdania.wallet.TestSupport.waitFor
import com.valdania.wallet.crypto.RmozCrypto
import com.valdania.wallet.network.RmozApiClient
import com.valdania.wallet.stubs.AndroidKeyStoreStub
import com.valdania.wallet.stubs.RmozNodeStub
import com.valdania.wallet.ui.AssetsActivity
import com.valdania.wallet.ui.MainActivity
import com.valdania.wallet.ui.SendActivity
import com.valdania.wallet.ui.SettingsActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The jobs that talk to the node: balance, history, send, assets, the node setting, the client's other calls. */
@RunWith(RobolectricTestRunner::class)
class NodeJobsTest {
    /**
     * JUnit runs this once, before the first test instance is made, so the stub keystore is
     * already installed when the field initialisers below store the wallet.
     */
    companion object {
        @JvmStatic @BeforeClass
        fun keystore() = AndroidKeyStoreStub.install()
    }

    private val nodes = mutableListOf<RmozNodeStub>()
    /**
     * JUnit makes a new instance for each test, so the fixed wallet is saved into the app's
     * preferences again before every test.
     */
    private val me = TestSupport.storeWallet()
    /**
     * The counterparty is never stored in the app; its address is the payment target, and
     * OTHER_KEY signs the incoming payment in the first test.
     */
    private val other = RmozCrypto.importWallet(OTHER_KEY)!!

    private fun node(vararg funds: Pair<String, Long>, assets: File? = null) =
        TestSupport.startNode(mapOf(*funds), assets).also { nodes += it }

    @After
    fun stopNodes() = nodes.forEach { it.stop() }

    /**
     * Reads the text exactly as the screen shows it, with grouping and currency, for example
     * "1,234.50 SAR".
     */
    private fun balanceText(main: MainActivity) = main.findViewById<TextView>(R.id.tvBalance).text.toString()

    /**
     * Returns null when no toast has been shown yet.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    @Test
    fun `main screen shows the node's balance and history with contact names, and -- when the node is down`() {
        // 1_232_000_000 is 1,232.00 SAR; the 2.5 SAR payment below raises it to 1,234.50 SAR. The
        // other address is funded with 10 SAR so that it can pay.
        val node = node(me.addressRmz to 1_232_000_000, other.addressRmz to 10_000_000)
        // The payment is made before the main screen exists, so history starts with exactly one
        // incoming entry. getOrThrow turns a failed Result into a test failure at this line.
        runBlocking { app.apiClient.sendPayment(OTHER_KEY, me.addressRmz, 2.5) }.getOrThrow()
        // Naming the sender's address makes the history row show "Carol" in place of the raw
        // address.
        app.preferences.saveContact(other.addressRmz, "Carol")

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor(what = "balance") { balanceText(main) == "1,234.50 SAR" }
        val list = main.findViewById<RecyclerView>(R.id.rvTransactions)
        waitFor(what = "history") { list.adapter!!.itemCount == 1 }
        // RecyclerView creates no child rows until it is measured and laid out, so without this
        // getChildAt(0) would return null.
        TestSupport.layOut(list)
        assertEquals("Carol", list.getChildAt(0).findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("+2.50", list.getChildAt(0).findViewById<TextView>(R.id.tvAmount).text.toString())

        // With the node stopped, a freshly built main screen cannot load the balance and falls
        // back to the "-- SAR" placeholder.
        node.stop()
        val down = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor(what = "-- SAR") { balanceText(down) == "-- SAR" }
    }

    @Test
    fun `send checks address, amount and balance, then the node applies the payment and the main screen refreshes`() {
        val node = node(me.addressRmz to 10_000_000)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor(what = "balance") { balanceText(main) == "10.00 SAR" }
        main.findViewById<View>(R.id.btnSend).performClick()
        // The send button starts SendActivity for a result. Its intent is used both to build that
        // activity and, later, to hand the result back to main.
        val launch = shadowOf(main).nextStartedActivityForResult
        val send = Robolectric.buildActivity(SendActivity::class.java, launch.intent).setup().get()
        waitFor(what = "available") { send.findViewById<TextView>(R.id.tvAvailable).text.toString() == "Available: 10.00 SAR" }

        val address = send.findViewById<EditText>(R.id.etAddress)
        val amount = send.findViewById<EditText>(R.id.etAmount)
        // Fills both fields, presses send and returns the latest toast. Each refusal posts a toast
        // of its own, so each assert below sees the message for its own input.
        fun trySend(to: String, sar: String): String? {
            address.setText(to)
            amount.setText(sar)
            send.findViewById<View>(R.id.btnSend).performClick()
            return toast()
        }
        // The address is checked before the amount, so a short address fails even with a valid
        // amount.
        assertEquals(send.getString(R.string.invalid_address), trySend("RMZ1SHORT", "1"))
        assertEquals(send.getString(R.string.invalid_amount), trySend(other.addressRmz, "0"))
        // 10.5 SAR is more than the 10.00 SAR available, so this is refused before anything is
        // sent.
        assertEquals(send.getString(R.string.insufficient_funds), trySend(other.addressRmz, "10.5"))

        trySend(other.addressRmz, "2.5")
        waitFor(what = "send to finish") { send.isFinishing }
        assertEquals(send.getString(R.string.transaction_sent), toast())
        assertEquals(7_499_000L, node.balance(me.addressRmz)) // 2.5 SAR and the 0.001 SAR fee
        // The receiver gets the full 2.5 SAR; the fee is taken from the sender only.
        assertEquals(2_500_000L, node.balance(other.addressRmz))
        // single() fails unless exactly one record exists, which also shows that the three refused
        // attempts stored nothing.
        val record = app.preferences.getTransactions().single()
        // The hash is 64 lowercase hex characters.
        assertTrue(record.txHash.matches(Regex("[0-9a-f]{64}")))
        assertEquals(other.addressRmz to 2.5, record.toAddress to record.amount)

        // Robolectric does not deliver activity results on its own, so the send result is passed
        // to main by hand, and that triggers the refresh.
        shadowOf(main).receiveResult(launch.intent, shadowOf(send).resultCode, null)
        // 7_499_000 units is 7.499 SAR, which the screen rounds to two decimals: 7.50.
        waitFor(what = "refreshed balance") { balanceText(main) == "7.50 SAR" }
    }

    @Test
    fun `assets are looked up at the explorer, added, refused when unknown, and removed after confirming`() {
        node(assets = File("stubs/assets.json"))
        val assets = Robolectric.buildActivity(AssetsActivity::class.java).setup().get()
        // Opens the add-asset sheet and types a contract. No search button is pressed, so the
        // lookup follows from the entered text alone.
        fun lookUp(contract: String): BottomSheetDialog {
            assets.findViewById<View>(R.id.fabAddAsset).performClick()
            val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
            sheet.findViewById<EditText>(R.id.etAssetAddress)!!.setText(contract)
            return sheet
        }
        val unknown = lookUp("RMZC1NOSUCHASSET")
        waitFor(what = "error") { unknown.findViewById<TextInputLayout>(R.id.tilAssetAddress)!!.error != null }
        // Dismissing the sheet makes getLatestDialog in the next lookUp return the new sheet.
        unknown.dismiss()

        val sheet = lookUp("RMZC1GOLDBAR0001")
        waitFor(what = "preview") { sheet.findViewById<View>(R.id.previewCard)!!.visibility == View.VISIBLE }
        val preview = listOf(R.id.tvPreviewName, R.id.tvPreviewSymbol, R.id.tvPreviewDecimals, R.id.tvPreviewType)
            .map { sheet.findViewById<TextView>(it)!!.text.toString() }
        assertEquals(listOf("Valdania Gold Bar", "VGB", "4 decimals", "commodity"), preview)
        // The row count is checked right after confirming, without waiting, so adding updates the
        // list at once.
        sheet.findViewById<View>(R.id.btnAddConfirm)!!.performClick()
        val list = assets.findViewById<RecyclerView>(R.id.rvAssets)
        assertEquals(1, list.adapter!!.itemCount)

        TestSupport.layOut(list)
        list.getChildAt(0).findViewById<View>(R.id.btnRemoveAsset).performClick()
        // Removal waits on a confirmation dialog; the list is only empty after its positive button
        // is pressed.
        TestSupport.confirm()
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, assets.findViewById<View>(R.id.emptyState).visibility)
    }

    @Test
    fun `saving another node in settings switches the running client to it`() {
        // The two nodes hold different balances (1 SAR and 5 SAR), so the balance read below shows
        // which node answered.
        node(me.addressRmz to 1_000_000)
        val second = node(me.addressRmz to 5_000_000)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<EditText>(R.id.etNodePort).setText(second.port.toString())
        settings.findViewById<View>(R.id.btnSave).performClick()
        // getBalance gives SAR as a Double: 5_000_000 units is 5.0, compared exactly with a delta
        // of 0.
        assertEquals(5.0, runBlocking { app.apiClient.getBalance(me.addressRmz) }.getOrThrow(), 0.0)
    }

    @Test
    fun `checkHealth hands its connection back, and getAssetBalance answers from the node`() {
        // One asset with 0 decimals, whose balances map gives only this wallet an amount, "42".
        val data = File.createTempFile("assets", ".json").apply {
            writeText("""[{"contract_address":"RMZC1TEST000001","name":"T","symbol":"T","decimals":0,"balances":{"${me.addressRmz}":"42"}}]""")
        }
        val node = node(assets = data)
        val explorer = app.preferences.getExplorerUrl()
        runBlocking {
            assertTrue(app.apiClient.checkHealth().getOrThrow())
            // Kotlin stores a lazy property in a private field named after it with "$delegate", so
            // renaming the client property breaks this reflection.
            val client = RmozApiClient::class.java.getDeclaredField("client\$delegate").apply { isAccessible = true }
                .get(app.apiClient) as Lazy<*>
            assertEquals(1, (client.value as OkHttpClient).connectionPool.idleConnectionCount()) // handed back, not leaked
            assertEquals("42", app.apiClient.getAssetBalance("RMZC1TEST000001", me.addressRmz, explorer).getOrThrow())
            // An address with no entry in balances is answered with "0", not a failure.
            assertEquals("0", app.apiClient.getAssetBalance("RMZC1TEST000001", other.addressRmz, explorer).getOrThrow())
            // An unknown contract gives a failed Result rather than an exception.
            assertTrue(app.apiClient.getAssetBalance("RMZC1NOSUCHASSET", me.addressRmz, explorer).isFailure)
            node.stop()
            // Once the node is down, checkHealth fails rather than returning false.
            assertTrue(app.apiClient.checkHealth().isFailure)
        }
    }
}
