/*
 * Marks each TransactionRecord's direction as either SENT or RECEIVED.
 */
package com.valdania.wallet.data.model

enum class TransactionType { SENT, RECEIVED }
