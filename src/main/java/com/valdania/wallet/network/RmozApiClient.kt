/*
 * Talks to a node's HTTP JSON API through OkHttp. It reads balances, nonces, transaction history
 * and asset data, and it builds, signs and submits payments. Each suspend method that returns a
 * Result switches to Dispatchers.IO, runs a blocking request and turns thrown exceptions into
 * failures. A payment goes through these steps in order: key derivation, a nonce from getNonce, a
 * transaction map hashed with canonicalMapper, an Ed25519 signature over that hash, a POST, and
 * then polling for confirmation. Every node URL is built from baseUrl, which is recomputed from
 * serverUrl and port on each access.
 */
package com.valdania.wallet.network

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.valdania.wallet.crypto.RmozCrypto
import com.valdania.wallet.data.model.AccountInfo
import java.security.MessageDigest
import java.util.Base64
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.roundToLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import timber.log.Timber

/**
 * RMOZ Blockchain Node API Client
 *
 * Connects to an RMOZ node to fetch balances and transactions
 */
class RmozApiClient(
    private var serverUrl: String = DEFAULT_SERVER_URL,
    private var port: String = DEFAULT_PORT
) {
    /**
     * These defaults are used when the constructor gets no server or port, and baseUrl also falls
     * back to DEFAULT_PORT when port is empty.
     */
    companion object {
        const val DEFAULT_SERVER_URL = "http://203.0.113.10"
        const val DEFAULT_PORT = "8081"

        /**
         * This is the scale between whole units and the integer minor units the node stores, used
         * in both directions by getBalance and sendPayment.
         */
        const val MINOR_UNITS_PER_UNIT = 1_000_000L  // 1 SAR = 1,000,000 halalas

        /**
         * Canonical JSON encoder for RMOZ transaction signing.
         *
         * Sorts POJO properties alphabetically, orders every map's entries by
         * key and leaves out null values, so the same transaction always
         * serializes to the same bytes.
         */
        internal val canonicalMapper: ObjectMapper = ObjectMapper().apply {
            configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true)
            // Together with alphabetical property sorting, this makes the transaction map
            // serialize as amount, fee, from, nonce, public_key, timestamp, to, whatever order its
            // entries were inserted in.
            configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true)
            // Null values are dropped, so a key holding null hashes the same as an absent key.
            setSerializationInclusion(JsonInclude.Include.NON_NULL)
        }
    }

    /**
     * The client is built on the first request and then reused by every call on this instance.
     */
    private val client: OkHttpClient by lazy { OkHttpClient.Builder().build() }
    private val gson: Gson by lazy { GsonBuilder().create() }

    /**
     * Get base URL with port
     */
    internal val baseUrl: String
        get() = "${serverUrl.trimEnd('/')}:${port.ifEmpty { DEFAULT_PORT }}"

    /**
     * A non-2xx status yields success(false), not a failure; only a thrown exception, such as an
     * unreachable host, gives a failure. The body is never read, so the response is closed at
     * once.
     */
    suspend fun checkHealth(): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("$baseUrl/api/v1/health")
                .get()
                .build()
            val response = client.newCall(request).execute()
            response.close()
            Result.success(response.isSuccessful)
        } catch (e: Exception) {
            Timber.e(e, "Health check failed")
            Result.failure(e)
        }
    }

    /**
     * Returns whole units as a Double by dividing the raw balance by MINOR_UNITS_PER_UNIT; for
     * example, a raw 2_500_000 gives 2.5.
     */
    suspend fun getBalance(address: String): Result<Double> = withContext(Dispatchers.IO) {
        try {
            val url = "$baseUrl/api/v1/accounts/$address"
            Timber.d("Fetching balance from: $url")

            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val body = response.body?.string()
                // Gson returns null for an empty body, and the field access on the next line then
                // throws, which the catch reports as a failure.
                val accountInfo = gson.fromJson(body, AccountInfo::class.java)
                // Convert minor units to SAR (1 SAR = 1,000,000 halalas)
                val balance = accountInfo.balance.toDouble() / MINOR_UNITS_PER_UNIT
                Timber.d("Balance for $address: $balance SAR (raw: ${accountInfo.balance} halalas)")
                Result.success(balance)
            } else {
                response.close()
                Result.failure(Exception("Failed to get balance: ${response.code}"))
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception getting balance")
            Result.failure(e)
        }
    }

    suspend fun getNonce(address: String): Result<Long> = withContext(Dispatchers.IO) {
        try {
            // This reads the same account endpoint as getBalance but returns only the nonce field,
            // which sendPayment puts into the transaction.
            val url = "$baseUrl/api/v1/accounts/$address"
            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val body = response.body?.string()
                val accountInfo = gson.fromJson(body, AccountInfo::class.java)
                Result.success(accountInfo.nonce)
            } else {
                response.close()
                Result.failure(Exception("Failed to get nonce: ${response.code}"))
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception getting nonce")
            Result.failure(e)
        }
    }

    /**
     * The returned hex SHA-256 of the canonical transaction JSON serves as the transaction id. The
     * sender address is derived from the private key, so it always matches the signing key.
     */
    suspend fun sendPayment(
        privateKeyHex: String,
        toAddress: String,
        amountSar: Double
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            // Step 1: Derive public key and address from private key
            val privateKeyBytes = RmozCrypto.hexToBytes(privateKeyHex)
            // The constructor reads 32 bytes from offset 0. A shorter array makes it throw, and
            // the outer catch turns that into a failure.
            val privateKey = Ed25519PrivateKeyParameters(privateKeyBytes, 0)
            val publicKey = privateKey.generatePublicKey()
            val publicKeyHex = RmozCrypto.bytesToHex(publicKey.encoded)

            val fromAddress = RmozCrypto.publicKeyToRmzAddress(publicKey.encoded)

            Timber.d("Sending from: $fromAddress (pubkey: $publicKeyHex)")

            // Step 2: Build transaction object with the sender derived from the keys
            val nonce = getNonce(fromAddress).getOrElse {
                Timber.e("Failed to get nonce: ${it.message}")
                // This returns from withContext at once, so no transaction is built or sent
                // without a nonce.
                return@withContext Result.failure(Exception("Failed to get nonce: ${it.message}"))
            }

            // Convert SAR to minor units (halalas)
            val amountMicroSar = (amountSar * MINOR_UNITS_PER_UNIT).roundToLong()
            // The fee is fixed at 1000 minor units, which is 0.001 of a unit at the 1,000,000
            // scale. For example, amountSar 1.5 rounds to amount 1_500_000, and this fee is added
            // beside it.
            val fee = 1000L  // 0.001 SAR fee in halalas

            // The timestamp, in seconds, is part of the hashed map, so the same payment built in a
            // later second gets a different hash.
            val tx = buildTransaction(fromAddress, toAddress, amountMicroSar, fee, nonce, publicKeyHex)
            // Hashed with the canonical encoder (see canonicalMapper) so the
            // bytes do not depend on map insertion order
            val txHash = sha256(canonicalMapper.writeValueAsString(tx).toByteArray())
            // This hex string is both the id returned to the caller and the path segment that
            // waitForConfirmation polls.
            val txHashHex = RmozCrypto.bytesToHex(txHash)

            Timber.d("Transaction hash: $txHashHex")

            // Step 3: Sign the transaction
            val signer = Ed25519Signer()
            signer.init(true, privateKey)  // true = signing mode
            // The signed message is the 32-byte digest, not the JSON itself. Ed25519 signing is
            // deterministic, so the same digest and key give the same 64-byte signature.
            signer.update(txHash, 0, txHash.size)
            val signature = signer.generateSignature()

            // Signature is sent base64-encoded
            val signatureBase64 = base64Encode(signature)

            // Only the first 20 characters of the signature are logged.
            Timber.d("Signature generated: ${signatureBase64.take(20)}...")

            // Step 4: Build request with transaction wrapper
            val requestBody = org.json.JSONObject().apply {
                // The transaction is sent as a JSON object built from the same map, beside the
                // signature; this body is not passed through canonicalMapper.
                put("transaction", org.json.JSONObject(tx))
                put("signature", signatureBase64)
            }

            Timber.d("Sending transaction to: $baseUrl/api/v1/transactions")

            // Step 5: Send to RMOZ node
            val response = client.newCall(
                Request.Builder()
                    .url("$baseUrl/api/v1/transactions")
                    .post(requestBody.toString().toRequestBody())
                    .build()
            ).execute()

            if (response.isSuccessful) {
                val body = response.body?.string()
                Timber.d("Transaction submitted: $body")

                // Parse response
                if (!body.isNullOrBlank()) {
                    val txResponse = gson.fromJson(body, TransactionResponse::class.java)
                    // success is typed Any?, so any JSON type parses without error. A missing
                    // value counts as accepted, while false, a string or any other value is a
                    // rejection carrying the node's error text.
                    if (txResponse.success == true || txResponse.success == null) {
                        // Transaction accepted - wait for confirmation
                        waitForConfirmation(txHashHex)
                        // The wait above can take about 20 seconds (10 polls, 2 s apart). Its
                        // Boolean is not used, so the hash is returned whether or not confirmation
                        // was seen.
                        Result.success(txHashHex)
                    } else {
                        Result.failure(Exception("Transaction rejected: ${txResponse.error}"))
                    }
                } else {
                    // An empty success body counts as accepted, and no confirmation polling is
                    // done.
                    Result.success(txHashHex)  // Assume success
                }
            } else {
                response.close()
                // Non-2xx statuses become failures carrying both the status code and the reason
                // phrase.
                Result.failure(Exception("Transaction failed: ${response.code} ${response.message}"))
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception sending payment")
            Result.failure(e)
        }
    }

    private fun sha256(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(bytes)

    private fun base64Encode(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)

    /**
     * Produces a canonical, deterministic form of [v]: map keys are sorted
     * at every nesting level, regardless of the order entries were inserted in.
     */
    private fun canonicalize(v: Any?): Any? = when (v) {
        is Map<*, *> -> {
            // Keys that are not Strings are skipped by filterIsInstance below, so the cast never
            // yields them.
            @Suppress("UNCHECKED_CAST")
            val m = v as Map<String, Any?>
            // A LinkedHashMap keeps the sorted insertion order when iterated; for example, {b=1,
            // a={d=2, c=3}} becomes {a={c=3, d=2}, b=1}.
            val sorted = linkedMapOf<String, Any?>()
            m.keys.filterIsInstance<String>().sorted().forEach { k ->
                sorted[k] = canonicalize(m[k])
            }
            sorted
        }
        is List<*> -> v.map { canonicalize(it) }
        else -> v
    }

    /**
     * Build the unsigned transaction map; the timestamp is in Unix seconds
     */
    private fun buildTransaction(
        from: String,
        to: String,
        amount: Long,
        fee: Long,
        nonce: Long,
        publicKey: String
    ): MutableMap<String, Any> = mutableMapOf(
        "from" to from,
        "to" to to,
        "amount" to amount,
        "fee" to fee,
        "nonce" to nonce,
        "public_key" to publicKey,
        "timestamp" to System.currentTimeMillis() / 1000
    )

    /**
     * Wait for transaction to be confirmed
     */
    private suspend fun waitForConfirmation(txHash: String, maxAttempts: Int = 10): Boolean {
        // Each attempt waits 2 seconds before its request, so even an immediate confirmation takes
        // about 2 seconds. After 10 unconfirmed attempts the method returns false.
        repeat(maxAttempts) { attempt ->
            try {
                delay(2000)  // 2 seconds between attempts
                val request = Request.Builder()
                    .url("$baseUrl/api/v1/transactions/$txHash")
                    .get()
                    .build()
                val response = client.newCall(request).execute()
                if (response.isSuccessful) {
                    val body = response.body?.string()
                    // Any success body that contains the substring confirmed ends the wait.
                    // Non-2xx statuses and other bodies just move on to the next attempt.
                    if (body?.contains("confirmed") == true) {
                        Timber.d("Transaction confirmed after ${attempt + 1} attempts")
                        return true
                    }
                }
                response.close()
            } catch (e: Exception) {
                // Rethrowing keeps coroutine cancellation, including cancellation raised by delay,
                // from being logged and swallowed as an ordinary polling error.
                if (e is CancellationException) throw e
                Timber.w(e, "Error checking confirmation (attempt ${attempt + 1})")
            }
        }
        return false
    }

    /**
     * Get transaction history for an address
     */
    suspend fun getTransactionHistory(address: String, limit: Int = 20): Result<List<NodeTransaction>> = withContext(Dispatchers.IO) {
        try {
            // limit goes into the query string and defaults to 20.
            val url = "$baseUrl/api/v1/accounts/$address/transactions?limit=$limit"
            Timber.d("Fetching transaction history from: $url")

            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val body = response.body?.string()
                // The API returns a JSON object with "transactions" array
                val txResponse = gson.fromJson(body, TransactionHistoryResponse::class.java)
                // A body with no transactions array gives an empty list, not a failure.
                Result.success(txResponse.transactions ?: emptyList())
            } else {
                response.close()
                Result.failure(Exception("Failed to get transactions: ${response.code}"))
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception getting transaction history")
            Result.failure(e)
        }
    }

    /**
     * Get asset/token info from contract address
     */
    suspend fun getAssetInfo(contractAddress: String, explorerUrl: String): Result<AssetInfo> = withContext(Dispatchers.IO) {
        try {
            // A non-blank explorerUrl replaces the node base URL for this lookup, with trailing
            // slashes trimmed; otherwise baseUrl is used.
            val url = if (explorerUrl.isNotBlank()) {
                "${explorerUrl.trimEnd('/')}/api/v1/assets/$contractAddress"
            } else {
                "$baseUrl/api/v1/assets/$contractAddress"
            }

            Timber.d("Fetching asset info from: $url")

            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val body = response.body?.string()
                // Missing keys keep their AssetInfo defaults, so a partial object still parses,
                // while an empty body gives a success holding null.
                val assetInfo = gson.fromJson(body, AssetInfo::class.java)
                Result.success(assetInfo)
            } else {
                response.close()
                Result.failure(Exception("Failed to get asset info: ${response.code}"))
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception getting asset info")
            Result.failure(e)
        }
    }

    /**
     * Get asset balance for an address
     */
    suspend fun getAssetBalance(
        contractAddress: String,
        walletAddress: String,
        explorerUrl: String
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            // The URL is chosen the same way as in getAssetInfo, with the wallet address appended
            // after balance.
            val url = if (explorerUrl.isNotBlank()) {
                "${explorerUrl.trimEnd('/')}/api/v1/assets/$contractAddress/balance/$walletAddress"
            } else {
                "$baseUrl/api/v1/assets/$contractAddress/balance/$walletAddress"
            }

            Timber.d("Fetching asset balance from: $url")

            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val body = response.body?.string()
                // The API might return just the balance number or a JSON object
                // Try to parse as JSON first, fallback to raw string
                try {
                    // A JSON object yields its balance value as a string, and an object without
                    // balance yields the whole trimmed body. A bare number or other non-object
                    // JSON makes Gson throw here and falls through to the raw body. An empty body
                    // parses to null and gives an empty string, so "0" appears only when the body
                    // is null.
                    val balanceJson = gson.fromJson(body, JsonObject::class.java)
                    Result.success(balanceJson?.get("balance")?.asString ?: body?.trim() ?: "0")
                } catch (e: Exception) {
                    Result.success(body?.trim() ?: "0")
                }
            } else {
                response.close()
                Result.failure(Exception("Failed to get asset balance: ${response.code}"))
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception getting asset balance")
            Result.failure(e)
        }
    }

    /**
     * The change takes effect on the next request, since baseUrl is rebuilt on each access. For
     * example, a server URL ending in a slash and an empty port give that URL without the slash,
     * followed by :8081.
     */
    fun updateConfig(url: String, port: String) {
        this.serverUrl = url
        this.port = port
    }

    // Data classes for API responses
    data class TransactionResponse(
        val success: Any? = null,
        val tx_hash: String? = null,
        val error: String? = null
    )

    /**
     * Every parameter has a default, so Kotlin adds a no-argument constructor and Gson keeps these
     * defaults for keys missing from the JSON.
     */
    data class TransactionHistoryResponse(
        val address: String? = null,
        val transactions: List<NodeTransaction>? = null,
        val total: Int = 0
    )

    /**
     * Field names match the JSON keys exactly, since the Gson instance has no naming policy.
     * amount and timestamp stay 0 when their keys are absent.
     */
    data class NodeTransaction(
        val hash: String? = null,
        val direction: String? = null,
        val counterparty: String? = null,
        val amount: Long = 0L,
        val timestamp: Long = 0L
    )

    /**
     * Asset/Token information from node
     */
    data class AssetInfo(
        val contract_address: String? = null,
        val name: String? = null,
        val symbol: String? = null,
        val decimals: Int = 0,
        val icon_url: String? = null,
        val total_supply: String? = null,
        val asset_type: String? = null,
        val deployer: String? = null,
        val status: String? = null
    )
}
