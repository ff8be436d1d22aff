package com.valdania.wallet.ui

import com.valdania.wallet.RMOZWalletApp
import com.valdania.wallet.crypto.RmozCrypto
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import timber.log.Timber

internal fun DAppConnectActivity.postTransactionResponse(
    req: DAppConnectActivity.DAppConnectRequest,
    privateKeyHex: String,
    address: String
): Boolean {
    return try {
        if (req.callbackUrl.isBlank()) {
            return false
        }

        val publicKeyHex = RmozCrypto.getPublicKeyHex(privateKeyHex) ?: ""

        // Sign the transaction JSON as serialized by JSONObject.toString().
        val txStr = req.transaction?.toString() ?: "{}"
        val txBytes = txStr.toByteArray(Charsets.UTF_8)
        val signature = RmozCrypto.signTransaction(txBytes, privateKeyHex)

        val requestJson = JSONObject().apply {
            // Copy all original transaction fields verbatim.
            req.transaction?.let { tx ->
                tx.keys().forEach { k -> put(k, tx.get(k)) }
            }
            // Inject wallet-computed fields on top.
            put("from", address)
            put("public_key", publicKeyHex)
            put("signature", signature)
        }

        // POST to the RMOZ node.
        val nodeUrl = "${(application as RMOZWalletApp).apiClient.baseUrl}/api/v1/transactions"
        val nodeBody = requestJson.toString()
            .toRequestBody("application/json".toMediaType())
        val nodeRequest = Request.Builder()
            .url(nodeUrl)
            .post(nodeBody)
            .build()
        val nodeResponse = httpClient.newCall(nodeRequest).execute()
        val nodeRespBody = nodeResponse.body?.string()
        // A body that is no JSON, an error status or a refusal fails: the dApp hears of no transaction
        val nodeData = try { JSONObject(nodeRespBody ?: "{}") } catch (_: Exception) { return false }
        val txHash = nodeData.optString("tx_hash", "tx_${System.currentTimeMillis()}")
        Timber.d("RMOZ node response: ${nodeResponse.code} $nodeRespBody")
        if (!nodeResponse.isSuccessful || !nodeData.optBoolean("success", true)) return false

        // POST to the DApp backend callback.
        // A 404 from the callback is also treated as success.
        val callbackJson = JSONObject().apply {
            put("request_id", req.requestId)
            put("tx_hash", txHash)
            put("signature", signature)
            put("block", nodeData.optInt("block", 0))
            // Include bar_id from the request meta when present.
            req.meta?.let { m ->
                if (m.has("bar_id")) put("bar_id", m.getString("bar_id"))
            }
        }
        val callbackBody = callbackJson.toString()
            .toRequestBody("application/json".toMediaType())
        val callbackRequest = Request.Builder()
            .url(req.callbackUrl)
            .post(callbackBody)
            .build()
        val callbackResponse = httpClient.newCall(callbackRequest).execute()
        Timber.d("DApp tx-callback response: ${callbackResponse.code}")
        callbackResponse.close()
        callbackResponse.isSuccessful || callbackResponse.code == 404
    } catch (e: Exception) {
        Timber.e(e, "Failed to sign and submit transaction")
        false
    }
}
