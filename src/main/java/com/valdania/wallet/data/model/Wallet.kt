package com.valdania.wallet.data.model

// ─── Wallet data ──────────────────────────────────────────────────────────────
data class Wallet(
    val addressRmz: String,
    val addressHex: String,
    val privateKeyHex: String,
    val mnemonic: String? = null,
)
