/*
 * Stores the wallet's state in two SharedPreferences files. An EncryptedSharedPreferences file,
 * protected by an AES-256-GCM master key, holds the private key and mnemonic. A plain private file
 * holds the addresses, the has-wallet flag, node and explorer settings, the wallet name,
 * transaction history, contacts and added assets. Lists and maps are kept as Gson JSON strings and
 * changed by read-modify-write: each mutator reads the whole collection, edits it and writes it
 * back. Every write goes through Editor.apply(), so it is queued asynchronously rather than
 * committed before the method returns.
 */
package com.valdania.wallet.data.local

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valdania.wallet.crypto.RmozCrypto
import com.valdania.wallet.data.model.TransactionRecord
import com.valdania.wallet.data.model.Wallet

class WalletPreferences(context: Context) {

    /**
     * Of these keys, the encrypted store uses only the private key and mnemonic keys; all the
     * others live in the plain file.
     */
    companion object {
        private const val PREFS_NAME = "rmoz_wallet_prefs"
        private const val ENCRYPTED_PREFS_NAME = "rmoz_wallet_secure"
        private const val KEY_PRIVATE_KEY = "private_key"
        private const val KEY_MNEMONIC = "mnemonic"
        private const val KEY_ADDRESS_RMZ = "address_rmz"
        private const val KEY_ADDRESS_HEX = "address_hex"
        private const val KEY_NODE_URL = "node_url"
        private const val KEY_NODE_PORT = "node_port"
        private const val KEY_TRANSACTIONS = "transactions"
        private const val KEY_HAS_WALLET = "has_wallet"
        private const val KEY_WALLET_NAME = "wallet_name"
        private const val KEY_CONTACTS = "contacts"
        private const val KEY_ASSETS = "added_assets"

        const val DEFAULT_NODE_URL = "http://203.0.113.10"
        const val DEFAULT_NODE_PORT = "8081"
        private const val KEY_EXPLORER_URL = "explorer_url"
        const val DEFAULT_EXPLORER_URL = "http://203.0.113.10:5000"
    }

    /**
     * Built when the object is constructed, so the master key exists before either store is used.
     * The encrypted store then encrypts preference names deterministically with AES-256-SIV, so
     * lookup by name still works, and encrypts values with AES-256-GCM.
     */
    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    // Secure storage for keys and mnemonic
    private val encryptedPrefs = EncryptedSharedPreferences.create(
        context,
        ENCRYPTED_PREFS_NAME,
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    // Regular storage for non-sensitive data
    private val regularPrefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * A single Gson instance serves every JSON read and write below.
     */
    private val gson = Gson()

    // ── Wallet ─────────────────────────────────────────────

    fun saveWallet(wallet: Wallet) {
        // The two stores get separate editors and separate apply() calls, so the secret and the
        // public half of a wallet are not written atomically together.
        encryptedPrefs.edit()
            .putString(KEY_PRIVATE_KEY, wallet.privateKeyHex)
            .apply {
                // This block is Kotlin's apply scope function and returns the same editor; the
                // trailing apply() is the Editor's write. A null mnemonic leaves any mnemonic
                // already stored in place.
                if (wallet.mnemonic != null) putString(KEY_MNEMONIC, wallet.mnemonic)
            }
            .apply()

        regularPrefs.edit()
            .putString(KEY_ADDRESS_RMZ, wallet.addressRmz)
            .putString(KEY_ADDRESS_HEX, wallet.addressHex)
            .putBoolean(KEY_HAS_WALLET, true)
            .apply()
    }

    fun loadWallet(): Wallet? {
        // Both the private key and the hex address must be present; if either is missing the
        // result is null, even when hasWallet() reports true.
        val privateKey = encryptedPrefs.getString(KEY_PRIVATE_KEY, null) ?: return null
        val addressHex = regularPrefs.getString(KEY_ADDRESS_HEX, null) ?: return null
        // The mnemonic is optional because saveWallet stores it only when it is non-null.
        val mnemonic = encryptedPrefs.getString(KEY_MNEMONIC, null)

        // Recompute the RMZ address from the private key
        val pubKeyHex = RmozCrypto.getPublicKeyHex(privateKey) ?: return null
        val pubKeyBytes = RmozCrypto.hexToBytes(pubKeyHex)
        val addressRmz = RmozCrypto.publicKeyToRmzAddress(pubKeyBytes)

        // Store the recomputed address
        regularPrefs.edit().putString(KEY_ADDRESS_RMZ, addressRmz).apply()

        return Wallet(
            addressRmz = addressRmz,
            addressHex = addressHex,
            privateKeyHex = privateKey,
            mnemonic = mnemonic
        )
    }

    /**
     * Reads only the flag that saveWallet sets and deleteWallet removes; it does not check that
     * loadWallet would succeed.
     */
    fun hasWallet(): Boolean = regularPrefs.getBoolean(KEY_HAS_WALLET, false)

    /**
     * Clears the key material, both addresses, the flag and the transaction history. Contacts,
     * assets, the wallet name and the node and explorer settings remain.
     */
    fun deleteWallet() {
        encryptedPrefs.edit()
            .remove(KEY_PRIVATE_KEY)
            .remove(KEY_MNEMONIC)
            .apply()

        regularPrefs.edit()
            .remove(KEY_ADDRESS_RMZ)
            .remove(KEY_ADDRESS_HEX)
            .remove(KEY_HAS_WALLET)
            .remove(KEY_TRANSACTIONS)
            .apply()
    }

    /**
     * Returns the stored value directly, without loadWallet's recomputation, and is null before
     * any wallet is saved.
     */
    val addressRmz: String?
        get() = regularPrefs.getString(KEY_ADDRESS_RMZ, null)

    val addressHex: String?
        get() = regularPrefs.getString(KEY_ADDRESS_HEX, null)

    val privateKey: String?
        get() = encryptedPrefs.getString(KEY_PRIVATE_KEY, null)

    val mnemonic: String?
        get() = encryptedPrefs.getString(KEY_MNEMONIC, null)

    // ── Node settings ──────────────────────────────────────

    fun saveNodeSettings(url: String, port: String) {
        regularPrefs.edit()
            .putString(KEY_NODE_URL, url)
            .putString(KEY_NODE_PORT, port)
            .apply()
    }

    /**
     * getString already returns the default when the key is absent; the elvis only satisfies the
     * nullable return type. On a fresh install, for example, this yields DEFAULT_NODE_URL.
     */
    fun getNodeUrl(): String =
        regularPrefs.getString(KEY_NODE_URL, DEFAULT_NODE_URL) ?: DEFAULT_NODE_URL

    fun getNodePort(): String =
        regularPrefs.getString(KEY_NODE_PORT, DEFAULT_NODE_PORT) ?: DEFAULT_NODE_PORT

    // ── Transactions ───────────────────────────────────────

    fun saveTransaction(tx: TransactionRecord) {
        val txs = getTransactions().toMutableList()
        // History is kept newest first. With 50 records stored, inserting at index 0 makes 51, and
        // take(50) drops the oldest one at the end.
        txs.add(0, tx)
        // Keep only last 50 transactions
        val trimmed = txs.take(50)
        val json = gson.toJson(trimmed)
        regularPrefs.edit().putString(KEY_TRANSACTIONS, json).apply()
    }

    fun getTransactions(): List<TransactionRecord> {
        // A missing key, a JSON null or unparsable JSON all give an empty list instead of an
        // exception, so a corrupt entry reads as no history and is replaced on the next save.
        val json = regularPrefs.getString(KEY_TRANSACTIONS, null) ?: return emptyList()
        return try {
            // The anonymous TypeToken subclass carries the full generic List type to Gson, which
            // type erasure would otherwise hide.
            val type = object : TypeToken<List<TransactionRecord>>() {}.type
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun clearTransactions() {
        regularPrefs.edit().remove(KEY_TRANSACTIONS).apply()
    }

    // ── Wallet name ────────────────────────────────────

    fun saveWalletName(name: String) {
        regularPrefs.edit().putString(KEY_WALLET_NAME, name).apply()
    }

    fun getWalletName(): String? =
        regularPrefs.getString(KEY_WALLET_NAME, null)

    // ── Address Book ───────────────────────────────────

    fun getContacts(): Map<String, String> {
        val json = regularPrefs.getString(KEY_CONTACTS, null) ?: return emptyMap()
        return try {
            val type = object : TypeToken<Map<String, String>>() {}.type
            gson.fromJson(json, type) ?: emptyMap()
        } catch (e: Exception) { emptyMap() }
    }

    fun saveContact(address: String, name: String) {
        val contacts = getContacts().toMutableMap()
        // Contacts are keyed by address, so saving an address that already exists replaces its
        // name.
        contacts[address] = name
        regularPrefs.edit().putString(KEY_CONTACTS, gson.toJson(contacts)).apply()
    }

    fun deleteContact(address: String) {
        val contacts = getContacts().toMutableMap()
        contacts.remove(address)
        regularPrefs.edit().putString(KEY_CONTACTS, gson.toJson(contacts)).apply()
    }

    /**
     * Parses the whole JSON map on every lookup.
     */
    fun getContactName(address: String): String? = getContacts()[address]

    // ── Added Assets ──────────────────────────────────────

    fun getAssets(): List<AddedAsset> {
        val json = regularPrefs.getString(KEY_ASSETS, null) ?: return emptyList()
        return try {
            val type = object : TypeToken<List<AddedAsset>>() {}.type
            gson.fromJson<List<AddedAsset>>(json, type) ?: emptyList()
        } catch (e: Exception) { emptyList() }
    }

    fun addAsset(asset: AddedAsset) {
        val list = getAssets().toMutableList()
        // Removing entries with the same contract address first keeps addresses unique and moves a
        // re-added asset to the front; for example, [A, B] plus an updated B gives [B', A].
        list.removeAll { it.contractAddress == asset.contractAddress }
        list.add(0, asset)
        regularPrefs.edit().putString(KEY_ASSETS, gson.toJson(list)).apply()
    }

    fun removeAsset(contractAddress: String) {
        val list = getAssets().toMutableList()
        // If no entry matches, the unchanged list is still written back.
        list.removeAll { it.contractAddress == contractAddress }
        regularPrefs.edit().putString(KEY_ASSETS, gson.toJson(list)).apply()
    }

    // ── Explorer ──────────────────────────────────────

    fun getExplorerUrl(): String =
        regularPrefs.getString(KEY_EXPLORER_URL, DEFAULT_EXPLORER_URL) ?: DEFAULT_EXPLORER_URL

    /**
     * The value is stored as given, without validation, and getExplorerUrl returns it from then
     * on.
     */
    fun saveExplorerUrl(url: String) {
        regularPrefs.edit().putString(KEY_EXPLORER_URL, url).apply()
    }
}
