package com.valdania.wallet.crypto

import org.web3j.crypto.MnemonicUtils

/**
 * The 2048-word BIP-39 English list, as web3j ships it.
 */
object Bip39Wordlist {
    val WORDS: List<String> = MnemonicUtils.getWords()
}
