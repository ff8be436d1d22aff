/*
 * Defines the three states a TransactionRecord can hold; new records default to PENDING.
 */
package com.valdania.wallet.data.model

enum class TransactionStatus { PENDING, CONFIRMED, FAILED }
