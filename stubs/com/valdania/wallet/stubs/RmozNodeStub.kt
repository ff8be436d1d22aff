/*
 * Stand-in for the RMOZ node and its asset explorer (neither can be had here): a small working node
 * on 127.0.0.1 that keeps balances, nonces, history and transaction status in memory.
 * A payment is checked (the Ed25519 signature over the SHA-256 of the transaction's canonical JSON,
 * keys sorted, no spaces; `from` is the address of `public_key`; nonce; balance) and applied.
 * A dApp transaction (its fields plus from, public_key and a hex signature over its JSON text) is
 * checked and given a hash and a block. Assets come from a JSON data file; unknown ones get 404.
 * Any other POST is a dApp callback: it is recorded and printed.
 *
 * Run: RmozNodeStub --port 8081 --fund RMZ1...=1000 --assets stubs/assets.json
 */
package com.valdania.wallet.stubs

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.valdania.wallet.crypto.RmozCrypto
import java.io.File
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer

/**
 * Each request goes through handle, which calls route while holding the instance lock, the same
 * lock balance() takes, so a test can read a balance between requests. Any exception thrown along
 * the way, including a failed require, becomes a 400 response whose error field is the exception's
 * message. A payment or dApp transaction first passes sender's check of signature and address.
 * Only then is it stored in transactions with the next block height. A payment also moves the
 * amount and fee and puts a history entry at the front of each party's list.
 */
class RmozNodeStub(port: Int = 8081, funds: Map<String, Long> = emptyMap(), assetsFile: File? = null) {
    private class Account(var balance: Long = 0, var nonce: Long = 0, val history: MutableList<Map<String, Any>> = mutableListOf())

    private val json = ObjectMapper()
    private val canonical = ObjectMapper().configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true)
    private val accounts = HashMap<String, Account>()
    private val transactions = HashMap<String, Map<String, Any?>>()
    private val assets: List<Map<String, Any?>> =
        assetsFile?.let { json.readValue(it, List::class.java) as List<Map<String, Any?>> } ?: emptyList()
    private var height = 0L
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** Bodies of the dApp callback POSTs, in arrival order. */
    val callbacks: MutableList<Map<String, Any?>> = CopyOnWriteArrayList()

    val port: Int get() = server.address.port

    init {
        funds.forEach { (address, amount) -> accounts.getOrPut(address) { Account() }.balance += amount }
        server.createContext("/") { exchange -> handle(exchange) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    @Synchronized
    fun balance(address: String): Long = accounts[address]?.balance ?: 0

    private fun handle(exchange: HttpExchange) {
        val (code, body) = try {
            synchronized(this) {
                route(exchange.requestMethod, exchange.requestURI.path.trim('/').split('/'), exchange.requestURI.query,
                    exchange.requestBody.readBytes())
            }
        } catch (e: Exception) {
            400 to mapOf("success" to false, "error" to (e.message ?: e.toString()))
        }
        println("node: ${exchange.requestMethod} ${exchange.requestURI} -> $code")
        val bytes = json.writeValueAsBytes(body)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: List<String>, query: String?, body: ByteArray): Pair<Int, Any?> {
        val api = if (path.size >= 2 && path[0] == "api" && path[1] == "v1") path.drop(2) else emptyList()
        return when {
            method == "GET" && api == listOf("health") -> 200 to mapOf("status" to "ok", "height" to height)
            method == "GET" && api.size == 2 && api[0] == "accounts" -> 200 to account(api[1])
            method == "GET" && api.size == 3 && api[0] == "accounts" && api[2] == "transactions" -> {
                val limit = query?.split('&')?.firstOrNull { it.startsWith("limit=") }?.substringAfter('=')?.toIntOrNull() ?: 20
                val history = accounts[api[1]]?.history.orEmpty()
                200 to mapOf("address" to api[1], "transactions" to history.take(limit), "total" to history.size)
            }
            method == "GET" && api.size == 2 && api[0] == "transactions" ->
                transactions[api[1]]?.let { 200 to it } ?: (404 to mapOf("error" to "transaction not found"))
            method == "POST" && api == listOf("transactions") -> {
                val request = json.readValue(body, LinkedHashMap::class.java) as LinkedHashMap<String, Any?>
                200 to if (request.containsKey("transaction")) payment(request) else dappTransaction(request)
            }
            method == "GET" && api.size == 2 && api[0] == "assets" ->
                asset(api[1])?.let { 200 to it.filterKeys { k -> k != "balances" } } ?: (404 to mapOf("error" to "asset not found"))
            method == "GET" && api.size == 4 && api[0] == "assets" && api[2] == "balance" ->
                asset(api[1])?.let { 200 to mapOf("balance" to ((it["balances"] as? Map<*, *>)?.get(api[3]) ?: "0")) }
                    ?: (404 to mapOf("error" to "asset not found"))
            method == "POST" -> {
                val callback = json.readValue(body, LinkedHashMap::class.java) as Map<String, Any?>
                callbacks.add(callback)
                println("node: dApp callback ${String(body)}")
                200 to mapOf("ok" to true)
            }
            else -> 404 to mapOf("error" to "not found")
        }
    }

    private fun account(address: String): Map<String, Any> {
        val account = accounts[address]
        return mapOf("address" to address, "balance" to (account?.balance ?: 0), "nonce" to (account?.nonce ?: 0),
            "exists" to if (account == null) 0 else 1)
    }

    private fun asset(contract: String) = assets.firstOrNull { it["contract_address"] == contract }

    private fun payment(request: Map<String, Any?>): Map<String, Any?> {
        val tx = request["transaction"] as Map<String, Any?>
        val digest = sha256(canonical.writeValueAsBytes(tx))
        val from = sender(tx["from"], tx["public_key"], digest, Base64.getDecoder().decode(request["signature"] as String))
        val to = tx["to"] as String
        val amount = (tx["amount"] as Number).toLong()
        val fee = (tx["fee"] as Number).toLong()
        val account = accounts.getOrPut(from) { Account() }
        require((tx["nonce"] as Number).toLong() == account.nonce) { "bad nonce: expected ${account.nonce}" }
        require(amount > 0 && fee >= 0) { "bad amount" }
        require(account.balance >= amount + fee) { "insufficient balance" }
        val hash = RmozCrypto.bytesToHex(digest)
        val timestamp = (tx["timestamp"] as? Number)?.toLong() ?: (System.currentTimeMillis() / 1000)
        account.balance -= amount + fee
        account.nonce++
        accounts.getOrPut(to) { Account() }.balance += amount
        account.history.add(0, mapOf("hash" to hash, "direction" to "sent", "counterparty" to to, "amount" to amount, "timestamp" to timestamp))
        accounts.getValue(to).history.add(0, mapOf("hash" to hash, "direction" to "received", "counterparty" to from, "amount" to amount, "timestamp" to timestamp))
        transactions[hash] = tx + mapOf("hash" to hash, "status" to "confirmed", "block" to ++height)
        return mapOf("success" to true, "tx_hash" to hash)
    }

    private fun dappTransaction(request: LinkedHashMap<String, Any?>): Map<String, Any?> {
        val fields = LinkedHashMap(request)
        val signature = RmozCrypto.hexToBytes(fields.remove("signature") as String)
        val from = fields.remove("from")
        val publicKey = fields.remove("public_key")
        // The wallet signs the transaction's JSON text as org.json writes it: compact, '/' escaped
        val text = json.writeValueAsString(fields).replace("/", "\\/").toByteArray()
        sender(from, publicKey, text, signature)
        val hash = RmozCrypto.bytesToHex(sha256(text))
        transactions[hash] = request + mapOf("hash" to hash, "status" to "confirmed", "block" to ++height)
        return mapOf("success" to true, "tx_hash" to hash, "block" to height)
    }

    /** Checks the signature with public_key and that `from` is its address; returns the sender. */
    private fun sender(from: Any?, publicKey: Any?, message: ByteArray, signature: ByteArray): String {
        val key = RmozCrypto.hexToBytes(publicKey as String)
        val verifier = Ed25519Signer().apply { init(false, Ed25519PublicKeyParameters(key, 0)); update(message, 0, message.size) }
        require(verifier.verifySignature(signature)) { "bad signature" }
        require(from == RmozCrypto.publicKeyToRmzAddress(key)) { "from is not the address of public_key" }
        return from as String
    }

    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes)

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            var port = 8081
            var assets: File? = null
            val funds = LinkedHashMap<String, Long>()
            args.toList().chunked(2).forEach { (flag, value) ->
                when (flag) {
                    "--port" -> port = value.toInt()
                    "--assets" -> assets = File(value)
                    "--fund" -> funds[value.substringBefore('=')] =
                        BigDecimal(value.substringAfter('=')).movePointRight(6).toLong()
                    else -> error("unknown option $flag")
                }
            }
            val node = RmozNodeStub(port, funds, assets).start()
            println("RMOZ node stand-in on http://127.0.0.1:${node.port} (explorer too), ${funds.size} funded account(s)")
        }
    }
}
