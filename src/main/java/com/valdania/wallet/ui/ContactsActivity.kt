/*
 * Lists saved contacts and lets the user add or remove them through dialogs. Contacts live in
 * app.preferences, and every add or delete writes there first and then calls refreshList.
 * refreshList rereads the whole store and hands it to ContactsAdapter, so the screen shows the
 * stored state rather than an in-memory copy. Deleting starts from a long press in the adapter,
 * which calls back into onDeleteContact with that row's address.
 */
package com.valdania.wallet.ui

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.valdania.wallet.R
import com.valdania.wallet.databinding.ActivityContactsBinding
import android.os.Bundle

class ContactsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityContactsBinding
    /**
     * Resolved on first use, which comes after onCreate, so the application object is attached by
     * then.
     */
    private val app by lazy { application as com.valdania.wallet.RMOZWalletApp }
    private val adapter = ContactsAdapter { address -> onDeleteContact(address) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityContactsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener { finish() }
        binding.btnAdd.setOnClickListener { showAddDialog() }

        binding.rvContacts.layoutManager = LinearLayoutManager(this)
        binding.rvContacts.adapter = adapter

        refreshList()
    }

    private fun refreshList() {
        val list = app.preferences.getContacts().toList()
        adapter.submitList(list)
        // tvEmpty and rvContacts are toggled as a pair, so exactly one of them is visible.
        binding.tvEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        binding.rvContacts.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun showAddDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_add_contact, null)
        val etName = dialogView.findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.etName)
        val etAddress = dialogView.findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.etAddress)

        AlertDialog.Builder(this)
            .setTitle(R.string.add_contact)
            .setView(dialogView)
            .setPositiveButton(R.string.save_contact) { dialog, _ ->
                val name = etName.text.toString().trim()
                val addr = etAddress.text.toString().trim()

                // Both fields must be non-blank after trimming. The dialog still closes after the
                // button, so a blank entry is dropped rather than kept for editing.
                if (name.isBlank() || addr.isBlank()) {
                    Toast.makeText(this, R.string.invalid_address, Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }

                app.preferences.saveContact(addr, name)
                refreshList()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Asks for confirmation before removing; the address is both the message shown and the key
     * passed to deleteContact.
     */
    private fun onDeleteContact(address: String) {
        AlertDialog.Builder(this)
            .setTitle(R.string.delete_contact)
            .setMessage(address)
            .setPositiveButton(R.string.delete) { _, _ ->
                app.preferences.deleteContact(address)
                refreshList()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
