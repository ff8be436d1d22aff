/*
 * Tests the dApp connect and sign flows of DAppConnectActivity. Each test gets a freshly stored
 * wallet and its own RmozNodeStub, whose recorded callbacks show what the activity posted back.
 * link builds a base64url JSON request whose callback points at the node's port. open starts the
 * activity from that request as a VIEW intent. Assertions check the displayed views, the latest
 * toast and the callbacks. After each test the node is stopped and the camera image property is
 * cleared.
 */
package com.valdania.wallet

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import com.valdania.wallet.TestSupport.app
import com.valdania.wallet.TestSupport.waitFor
import com.valdania.wallet.crypto.RmozCrypto
import com.valdania.wallet.stubs.AndroidKeyStoreStub
import com.valdania.wallet.stubs.RmozNodeStub
import com.valdania.wallet.ui.DAppConnectActivity
import java.net.InetSocketAddress
import java.util.Base64
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** dApp connect and transaction signing, against the node stand-in as node and dApp backend. */
@RunWith(RobolectricTestRunner::class)
class DAppTest {
    companion object {
        @JvmStatic @BeforeClass
        fun keystore() = AndroidKeyStoreStub.install()

        /**
         * The sign tests check display rows taken from this payload: register_bar becomes
         * "REGISTER BAR", weight_grams 1000 becomes "1000g", and lbma_compliant true becomes
         * "Yes".
         */
        const val TRANSACTION = """{"type":"register_bar","fee":"0.001","payload":{"serial_number":"VB-0001",""" +
            """"fineness":999.9,"weight_grams":1000,"lbma_compliant":true,"vault_location":"Central Vault"}}"""
    }

    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh wallet and node.
     */
    private val me = TestSupport.storeWallet()
    private val node: RmozNodeStub = TestSupport.startNode()

    @After
    fun stopNode() {
        node.stop()
        // Keeps a camera image set by one test from carrying into the next.
        System.clearProperty("rmoz.camera.image")
    }

    /**
     * extra is spliced into the request object right after permissions, so it must begin with a
     * comma. getUrlEncoder keeps "=" padding.
     */
    private fun link(type: String, extra: String = "") = "rmoz://connect?data=" + Base64.getUrlEncoder().encodeToString(
        ("""{"v":"1","type":"$type","dapp":{"name":"Gold Vault","url":"https://vault.example"},""" +
            """"request":{"id":"req-1","nonce":"n-42","permissions":["read:address","write:transactions"]$extra},""" +
            """"callback":"http://127.0.0.1:${node.port}/dapp/callback"}""").toByteArray())

    private fun open(link: String) =
        Robolectric.buildActivity(DAppConnectActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()

    /**
     * A LinearLayout row yields its TextView children's texts joined with " = ", e.g. "Fee = 0.001
     * RMOZ". A TextView row yields its text. Any other row yields the string "null".
     */
    private fun texts(activity: DAppConnectActivity, id: Int) = activity.findViewById<LinearLayout>(id).let { box ->
        (0 until box.childCount).map { box.getChildAt(it) }.map { row ->
            if (row is LinearLayout) (0 until row.childCount).joinToString(" = ") { (row.getChildAt(it) as TextView).text }
            else (row as? TextView)?.text.toString()
        }
    }

    private fun visible(activity: DAppConnectActivity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun `a connect deep link shows the dApp, and approving posts a signed connect_response`() {
        val dapp = open(link("connect"))
        assertEquals("Gold Vault", dapp.findViewById<TextView>(R.id.tvDAppName).text.toString())
        assertEquals("https://vault.example", dapp.findViewById<TextView>(R.id.tvDAppUrl).text.toString())
        assertEquals(listOf("• Read wallet address", "• Sign transactions"), texts(dapp, R.id.permissionsContainer))

        dapp.findViewById<View>(R.id.btnApprove).performClick()
        // Approval finishes asynchronously, so the test polls isFinishing before reading the toast
        // and callback.
        waitFor(what = "approval") { dapp.isFinishing }
        assertEquals(dapp.getString(R.string.connection_approved), ShadowToast.getTextOfLatestToast())
        val response = node.callbacks.single()
        assertEquals("connect_response" to "req-1", response["type"] to response["request_id"])
        val wallet = response["wallet"] as Map<*, *>
        assertEquals(me.addressRmz to me.addressHex, wallet["address"] to wallet["public_key"])
        // The signed message is id, nonce and address joined with colons, e.g. "req-1:n-42:"
        // followed by addressRmz. addressHex is decoded and used as the Ed25519 public key.
        val message = "req-1:n-42:${me.addressRmz}".toByteArray()
        val verifier = Ed25519Signer().apply {
            init(false, Ed25519PublicKeyParameters(RmozCrypto.hexToBytes(me.addressHex), 0))
            update(message, 0, message.size)
        }
        assertTrue(verifier.verifySignature(RmozCrypto.hexToBytes(response["signature"] as String)))
    }

    @Test
    fun `rejecting posts connect_rejected and closes`() {
        val dapp = open(link("connect"))
        dapp.findViewById<View>(R.id.btnReject).performClick()
        // Checked without waiting, so rejecting must finish synchronously; only the callback post
        // arrives later.
        assertTrue(dapp.isFinishing)
        waitFor(what = "the rejection") { node.callbacks.isNotEmpty() }
        assertEquals("connect_rejected", node.callbacks.single()["type"])
    }

    @Test
    fun `the camera refuses a foreign QR and keeps scanning, then opens a connect request`() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        TestSupport.showToCamera("https://example.com/not-rmoz")
        val dapp = Robolectric.buildActivity(DAppConnectActivity::class.java).setup().get()
        waitFor(what = "the refusal") { ShadowToast.getTextOfLatestToast() == dapp.getString(R.string.invalid_qr_dapp) }
        // A refused code must leave the camera showing, so scanning can go on.
        assertTrue(visible(dapp, R.id.cameraContainer))

        TestSupport.showToCamera(link("connect"))
        waitFor(what = "the approval screen") { visible(dapp, R.id.approvalContainer) }
        assertEquals("Gold Vault", dapp.findViewById<TextView>(R.id.tvDAppName).text.toString())
    }

    @Test
    fun `going back from a deep link's request starts the camera, which opens the next request`() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The camera is loaded with a connect link before the activity opens, so it decodes that
        // link once back restarts it.
        TestSupport.showToCamera(link("connect"))
        val dapp = open(link("connect"))
        dapp.findViewById<View>(R.id.btnBackApproval).performClick()
        assertTrue(visible(dapp, R.id.cameraContainer))
        waitFor(what = "the approval screen") { visible(dapp, R.id.approvalContainer) }
    }

    @Test
    fun `a sign_transaction request shows its rows, goes signed to the node, then its hash to the dApp`() {
        val dapp = open(link("sign_transaction", ""","transaction":$TRANSACTION,"meta":{"bar_id":"BAR-77"}"""))
        val rows = texts(dapp, R.id.permissionsContainer)
        // containsAll ignores row order and any extra rows.
        assertTrue(rows.containsAll(listOf("Type = REGISTER BAR", "Fee = 0.001 RMOZ", "Serial Number = VB-0001",
            "Gross Weight = 1000g", "Fineness = 999.9‰", "Vault Location = Central Vault", "LBMA Good Delivery = Yes")))

        dapp.findViewById<View>(R.id.btnApprove).performClick()
        waitFor(what = "signing") { dapp.isFinishing }
        assertEquals(dapp.getString(R.string.transaction_signed), ShadowToast.getTextOfLatestToast())
        val callback = node.callbacks.single()
        assertTrue((callback["tx_hash"] as String).matches(Regex("[0-9a-f]{64}"))) // the node accepted it
        assertEquals(listOf(1, "BAR-77"), listOf(callback["block"], callback["bar_id"]))
    }

    @Test
    fun `with the node unreachable signing fails and returns to the camera`() {
        val dapp = open(link("sign_transaction", ""","transaction":$TRANSACTION"""))
        // Port 0 lets the system pick a free port, and the node is stopped at once. Because the
        // switch happens after open, failure shows that the node address is read when Approve is
        // clicked.
        TestSupport.pointAt(RmozNodeStub(0).start().run { port.also { stop() } }) // nothing listens there now
        dapp.findViewById<View>(R.id.btnApprove).performClick()
        waitFor(what = "the failure") { visible(dapp, R.id.cameraContainer) }
        assertEquals(dapp.getString(R.string.transaction_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `a transaction that the node refuses fails, and the dApp hears of none`() {
        val refusal = """{"success":false,"error":"invalid signature"}""".toByteArray()
        val refusing = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Answers every path with status 400 and a JSON body whose success is false.
            createContext("/") { it.sendResponseHeaders(400, refusal.size.toLong()); it.responseBody.use { out -> out.write(refusal) } }
            start()
        }
        val dapp = open(link("sign_transaction", ""","transaction":$TRANSACTION"""))
        TestSupport.pointAt(refusing.address.port)
        dapp.findViewById<View>(R.id.btnApprove).performClick()
        waitFor(what = "the failure") { visible(dapp, R.id.cameraContainer) }
        refusing.stop(0)
        assertEquals(dapp.getString(R.string.transaction_failed), ShadowToast.getTextOfLatestToast())
        // The refused transaction must not produce a post to the dApp callback on the original
        // node.
        assertTrue(node.callbacks.isEmpty())
    }
}
