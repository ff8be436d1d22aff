package com.valdania.wallet.data.model

// ─── Account info ────────────────────────────────────────────────────────────
data class AccountInfo(
    val address: String? = null,
    val addressLegacy: String? = null,
    val balance: Long = 0,
    val nonce: Long = 0,
    val exists: Int = 0
)
