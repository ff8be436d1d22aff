package com.valdania.wallet

import android.app.Activity
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.GridLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.valdania.wallet.TestSupport.app
import com.valdania.wallet.crypto.RmozCrypto
import com.valdania.wallet.stubs.AndroidKeyStoreStub
import com.valdania.wallet.ui.ContactsActivity
import com.valdania.wallet.ui.CreateWalletActivity
import com.valdania.wallet.ui.ImportWalletActivity
import com.valdania.wallet.ui.MainActivity
import com.valdania.wallet.ui.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The jobs that need no node of their own: start, create, import, contacts, settings. */
@RunWith(RobolectricTestRunner::class)
class WalletJobsTest {
    /**
     * Installs the stub keystore once, before the first test saves or imports a wallet.
     */
    companion object {
        @JvmStatic @BeforeClass
        fun keystore() = AndroidKeyStoreStub.install()
    }

    /** The clipboard's text, which the app has marked sensitive (it holds a phrase or key). */
    private fun clip() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        .also { assertTrue(it.description.extras.getBoolean(ClipDescription.EXTRA_IS_SENSITIVE)) }.getItemAt(0).text.toString()

    @Test
    fun `without a wallet the main screen shows the create and import panel`() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With no stored wallet, the create and import panel covers the screen and the action
        // buttons are hidden.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.noWalletOverlay).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.buttonsRow).visibility)
    }

    @Test
    fun `create shows 24 words and the address, copies the phrase, and saving shows the wallet`() {
        val node = TestSupport.startNode() // the main screen asks it for the new wallet's balance
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Create is started for a result, so the returned code can later be handed back to main.
        main.findViewById<View>(R.id.btnCreateWallet).performClick()
        val launch = shadowOf(main).nextStartedActivityForResult
        val create = Robolectric.buildActivity(CreateWalletActivity::class.java, launch.intent).setup().get()
        // The first press generates a wallet. The copy button only appears once the words are
        // shown, hence the wait.
        create.findViewById<View>(R.id.btnCreate).performClick()
        TestSupport.waitFor { create.findViewById<View>(R.id.btnCopy).visibility == View.VISIBLE }

        val grid = create.findViewById<GridLayout>(R.id.gridSeedPhrase)
        // Each child of the grid is a TextView holding one word, shown as "n. word".
        val words = (0 until grid.childCount).map { (grid.getChildAt(it) as TextView).text.toString() }
        assertEquals(24, words.size)
        // Numbering starts at 1, so the 24th word is at index 23; the "n. " prefix is stripped
        // again below.
        assertTrue(words[23].startsWith("24. "))
        val address = create.findViewById<TextView>(R.id.tvAddress).text.toString()
        // 38 characters in total, the four-character "RMZ1" prefix included.
        assertTrue(address.startsWith("RMZ1") && address.length == 38)

        create.findViewById<View>(R.id.btnCopy).performClick()
        // The copied phrase is the bare words in grid order, joined by single spaces.
        assertEquals(words.map { it.substringAfter(". ") }, clip().split(" "))

        // A second press of the same button saves the wallet and finishes the screen.
        create.findViewById<View>(R.id.btnCreate).performClick()
        assertTrue(create.isFinishing)
        shadowOf(main).receiveResult(launch.intent, shadowOf(create).resultCode, null)
        // After the result, main shows the new wallet's address and hides the panel.
        assertEquals(address, main.findViewById<TextView>(R.id.tvAddress).text.toString())
        assertEquals(View.GONE, main.findViewById<View>(R.id.noWalletOverlay).visibility)
        node.stop()
    }

    @Test
    fun `import by phrase restores the address, and a wrong count or checksum has its own error`() {
        // A fresh random wallet is made on each run, so the test rests on no fixed phrase.
        val made = RmozCrypto.createWallet()
        val import = Robolectric.buildActivity(ImportWalletActivity::class.java).setup().get()
        val field = import.findViewById<EditText>(R.id.etSeedPhrase)
        val layout = import.findViewById<TextInputLayout>(R.id.tilSeedPhrase)
        val words = made.mnemonic!!.split(" ")

        // 23 words trips the count check, whose error differs from the checksum one.
        field.setText(words.dropLast(1).joinToString(" "))
        import.findViewById<View>(R.id.btnImport).performClick()
        assertEquals(import.getString(R.string.invalid_seed_phrase_count), layout.error)

        // Another last word keeps the count but breaks the checksum (or the word list).
        val other = if (words[23] == "abandon") "zoo" else "abandon"
        // The count is still 24 here, so it is the phrase check, not the count check, that reports
        // the error.
        field.setText((words.dropLast(1) + other).joinToString(" "))
        import.findViewById<View>(R.id.btnImport).performClick()
        assertEquals(import.getString(R.string.invalid_seed_phrase), layout.error)

        // Leading and trailing spaces and upper case are still accepted, so the import trims the
        // phrase and ignores case.
        field.setText("  " + made.mnemonic!!.uppercase() + " ")
        import.findViewById<View>(R.id.btnImport).performClick()
        // The import finishes asynchronously, so the test waits for the screen to close.
        TestSupport.waitFor { import.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(import).resultCode)
        assertEquals(made.addressRmz, app.preferences.addressRmz)
        // The stored key matches the made wallet too, not just its address.
        assertEquals(made.privateKeyHex, app.preferences.privateKey)
    }

    @Test
    fun `import by hex key sits behind the advanced toggle and refuses a short key`() {
        val import = Robolectric.buildActivity(ImportWalletActivity::class.java).setup().get()
        val keyLayout = import.findViewById<TextInputLayout>(R.id.tilPrivateKey)
        // The hex key field stays hidden until the advanced toggle is pressed.
        assertEquals(View.GONE, keyLayout.visibility)
        import.findViewById<View>(R.id.btnToggleAdvanced).performClick()
        assertEquals(View.VISIBLE, keyLayout.visibility)

        import.findViewById<EditText>(R.id.etPrivateKey).setText(TestSupport.KEY.drop(2))
        import.findViewById<View>(R.id.btnImportHex).performClick()
        // Dropping two characters leaves 62, which is refused with the key error shown on the
        // field.
        assertEquals(import.getString(R.string.invalid_private_key), keyLayout.error)

        import.findViewById<EditText>(R.id.etPrivateKey).setText(TestSupport.KEY.uppercase())
        import.findViewById<View>(R.id.btnImportHex).performClick()
        // Upper-case hex is accepted and gives the same address as the fixed key.
        TestSupport.waitFor { import.isFinishing }
        assertEquals(TestSupport.wallet.addressRmz, app.preferences.addressRmz)
    }

    @Test
    fun `contacts are added, blank ones refused, and deleted after confirming`() {
        val contacts = Robolectric.buildActivity(ContactsActivity::class.java).setup().get()
        // Opens the add dialog, types the name and address, and presses its positive button.
        fun add(name: String, address: String) {
            contacts.findViewById<View>(R.id.btnAdd).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<EditText>(R.id.etName)!!.setText(name)
            dialog.findViewById<EditText>(R.id.etAddress)!!.setText(address)
            TestSupport.confirm(dialog)
        }
        add("Alice", "RMZ1ALICE")
        // A name made only of spaces is dropped without saving, as the map below shows.
        add("  ", "RMZ1NOBODY")
        add("Bob", "RMZ1BOB")
        // getContacts maps address to name.
        assertEquals(mapOf("RMZ1ALICE" to "Alice", "RMZ1BOB" to "Bob"), app.preferences.getContacts())

        val list = contacts.findViewById<RecyclerView>(R.id.rvContacts)
        TestSupport.layOut(list)
        // Only two rows are shown, because the blank entry was never saved.
        assertEquals(2, list.childCount)
        val row = list.getChildAt(0)
        // The row's name is read first, because the test does not rely on which contact comes
        // first.
        val name = row.findViewById<TextView>(R.id.tvName).text.toString()
        // A long press only opens a confirmation dialog.
        row.performLongClick()
        assertEquals(2, app.preferences.getContacts().size) // nothing before the confirmation
        TestSupport.confirm()
        assertFalse(app.preferences.getContacts().containsValue(name))
        assertEquals(1, app.preferences.getContacts().size)
    }

    @Test
    fun `settings refuse blank fields, save, export the phrase, delete the wallet, export a key`() {
        // This wallet has a phrase, so the export copies the phrase rather than the key.
        val made = RmozCrypto.createWallet().also { app.preferences.saveWallet(it) }
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val url = settings.findViewById<EditText>(R.id.etNodeUrl)
        val port = settings.findViewById<EditText>(R.id.etNodePort)
        // The fields start with the values saved in preferences.
        assertEquals(app.preferences.getNodeUrl(), url.text.toString())
        assertEquals(app.preferences.getNodePort(), port.text.toString())
        assertEquals(app.preferences.getExplorerUrl(), settings.findViewById<EditText>(R.id.etExplorerUrl).text.toString())

        // A URL made only of spaces counts as blank.
        url.setText(" ")
        settings.findViewById<View>(R.id.btnSave).performClick()
        assertEquals("URL required", settings.findViewById<TextInputLayout>(R.id.tilNodeUrl).error)
        url.setText("http://10.1.2.3")
        port.setText("")
        settings.findViewById<View>(R.id.btnSave).performClick()
        // Every save checks all fields again, so the URL error clears once the URL is filled, even
        // while the port still fails.
        assertNull(settings.findViewById<TextInputLayout>(R.id.tilNodeUrl).error)
        assertEquals("Port required", settings.findViewById<TextInputLayout>(R.id.tilNodePort).error)
        port.setText("9000")
        settings.findViewById<EditText>(R.id.etExplorerUrl).setText("http://10.1.2.3:5001")
        settings.findViewById<View>(R.id.btnSave).performClick()
        // Nothing is saved until every field passes; this save stores all three values.
        assertEquals("http://10.1.2.3" to "9000", app.preferences.getNodeUrl() to app.preferences.getNodePort())
        assertEquals("http://10.1.2.3:5001", app.preferences.getExplorerUrl())

        settings.findViewById<View>(R.id.btnExportWallet).performClick()
        assertEquals(made.mnemonic, clip())

        // Delete asks first, so the wallet is still stored until the dialog is confirmed.
        settings.findViewById<View>(R.id.btnDeleteWallet).performClick()
        assertTrue(app.preferences.hasWallet())
        TestSupport.confirm()
        assertFalse(app.preferences.hasWallet())
        // Deleting the wallet also closes settings.
        assertTrue(settings.isFinishing)

        app.preferences.saveWallet(TestSupport.wallet.copy(mnemonic = null)) // no phrase, so the key is exported
        // The finishing screen still handles the click and reads the newly stored wallet, which
        // has no phrase, so it copies the key.
        settings.findViewById<View>(R.id.btnExportWallet).performClick()
        assertEquals(TestSupport.KEY, clip())
    }
}
