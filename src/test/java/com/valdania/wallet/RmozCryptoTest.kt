/*
 * Checks the crypto functions directly, without an Android runtime: converting a seed to a phrase
 * and back, the checksum and word-list checks, hex key import, and the RMZ1 address form. A
 * 32-byte seed gives 24 words. The last word carries the checksum, so changing only that word
 * makes mnemonicToSeed return null.
 */
package com.valdania.wallet

import com.valdania.wallet.crypto.RmozCrypto
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The seed phrase, key and address rules that create, import and send rest on. */
class RmozCryptoTest {
    @Test
    fun `seed phrases follow the BIP-39 vectors both ways`() {
        val zero = ByteArray(32)
        val ones = ByteArray(32) { -1 }
        assertEquals(List(23) { "abandon" } + "art", RmozCrypto.seedToMnemonic(zero))
        assertEquals(List(23) { "zoo" } + "vote", RmozCrypto.seedToMnemonic(ones))
        assertArrayEquals(ones, RmozCrypto.mnemonicToSeed(List(23) { "zoo" } + "vote"))
        assertNull(RmozCrypto.mnemonicToSeed(List(23) { "zoo" } + "zoo")) // checksum
        assertFalse(RmozCrypto.isValidMnemonic((List(23) { "abandon" } + "notaword").joinToString(" ")))
    }

    @Test
    fun `keys import only as 64 hex characters, and give a 38-character RMZ1 address`() {
        // This is the right length, 64 characters, but is not hex, so the import returns null.
        assertNull(RmozCrypto.importWallet("zz".repeat(32)))
        // This is valid hex but only 62 characters long, so it is refused as well.
        assertNull(RmozCrypto.importWallet("ab".repeat(31)))
        // RFC 8032, Ed25519 test 1: the public key of its secret key.
        assertEquals("d75a980182b10ab7d54bfed3c964073a0ee172f3daa62325af021a68f707511a",
            RmozCrypto.importWallet(TestSupport.OTHER_KEY)!!.addressHex)
        val wallet = RmozCrypto.importWallet(TestSupport.KEY)!!
        assertTrue(RmozCrypto.isValidRmzAddress(wallet.addressRmz))
        assertTrue(wallet.addressRmz.drop(4).all { it in "QPZRY9X8GF2TVDW0S3JN54KHCE6MUA7L" })
        // Importing the wallet's own phrase gives a wallet equal to the one imported from its key.
        assertEquals(wallet, RmozCrypto.importWalletFromMnemonic(wallet.mnemonic!!))
    }
}
