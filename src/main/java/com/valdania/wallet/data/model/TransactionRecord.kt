package com.valdania.wallet.data.model

// ─── Transaction history row ─────────────────────────────────────────────────
data class TransactionRecord(
    val txHash: String,
    val fromAddress: String,
    val toAddress: String,
    val amount: Double,
    val timestamp: Long,
    val type: TransactionType,
    val status: TransactionStatus = TransactionStatus.PENDING,
)
