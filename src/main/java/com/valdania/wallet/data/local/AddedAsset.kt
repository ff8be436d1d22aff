/*
 * Persistent record of a token the user added, with defaults filled in for any missing field.
 */
package com.valdania.wallet.data.local

data class AddedAsset(
    val contractAddress: String = "",
    val name: String = "",
    val symbol: String = "",
    val decimals: Int = 0,
    val iconUrl: String = "",
    val balance: String = "0",
    val addedAt: Long = System.currentTimeMillis()
)
