/*
 * Sends the wallet's answer to a dApp connect request as a JSON POST to the request's callback URL
 * and returns whether the dApp accepted it. An approval carries the address, the public key
 * derived from the private key and a signature; a rejection carries only the version, the type and
 * the request id. A blank callback URL or any thrown exception yields false, and the OkHttp
 * execute call blocks until the response arrives.
 */
package com.valdania.wallet.ui

import com.valdania.wallet.crypto.RmozCrypto
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import timber.log.Timber

internal fun DAppConnectActivity.postConnectionResponse(
    req: DAppConnectActivity.DAppConnectRequest,
    approved: Boolean,
    privateKeyHex: String,
    address: String
): Boolean {
    return try {
        if (req.callbackUrl.isBlank()) {
            return false
        }

        val publicKeyHex = if (approved) {
            RmozCrypto.getPublicKeyHex(privateKeyHex) ?: ""
        } else {
            ""
        }

        // For example, requestId r1, nonce 7 and address A give the signed bytes of "r1:7:A".
        val messageToSign = "${req.requestId}:${req.nonce}:$address"
        val signature = if (approved && privateKeyHex.isNotBlank()) {
            RmozCrypto.signTransaction(messageToSign.toByteArray(), privateKeyHex)
        } else {
            "rejected"
        }

        val responseJson = JSONObject().apply {
            put("v", req.version)
            put("type", if (approved) "connect_response" else "connect_rejected")
            put("request_id", req.requestId)
            if (approved) {
                put("wallet", JSONObject().apply {
                    put("address", address)
                    put("public_key", publicKeyHex)
                })
                put("signature", signature)
            }
        }

        val requestBody = responseJson.toString()
            .toRequestBody("application/json".toMediaType())

        val request = Request.Builder()
            .url(req.callbackUrl)
            .post(requestBody)
            .build()

        val response = httpClient.newCall(request).execute()
        Timber.d("DApp callback response: ${response.code} ${response.body?.string()}")

        // Any 2xx code or a 404 from the callback counts as accepted.
        response.isSuccessful || response.code == 404
    } catch (e: Exception) {
        Timber.e(e, "Failed to POST to DApp callback")
        false
    }
}
