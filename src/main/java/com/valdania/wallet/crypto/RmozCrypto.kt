package com.valdania.wallet.crypto

import com.valdania.wallet.data.model.Wallet
import java.security.MessageDigest
import java.security.SecureRandom
import net.i2p.crypto.eddsa.EdDSAEngine
import net.i2p.crypto.eddsa.EdDSAPrivateKey
import net.i2p.crypto.eddsa.EdDSAPublicKey
import net.i2p.crypto.eddsa.KeyPairGenerator
import net.i2p.crypto.eddsa.spec.EdDSANamedCurveTable
import net.i2p.crypto.eddsa.spec.EdDSAPrivateKeySpec
import net.i2p.crypto.eddsa.spec.EdDSAPublicKeySpec
import org.apache.commons.codec.digest.Blake3

/**
 * RMOZ Cryptography Module
 * Implements Ed25519 for signing
 * and Blake3 for address hashing
 */
object RmozCrypto {

    // bech32 charset for RMZ addresses
    private const val BECH32_CHARSET = "QPZRY9X8GF2TVDW0S3JN54KHCE6MUA7L"

    // EdDSA curve specification for Ed25519
    private val edDSASpec = EdDSANamedCurveTable.getByName("Ed25519")

    /**
     * Create a new Ed25519 keypair for RMOZ
     * Returns: Wallet with private key, public key, address, and 24-word mnemonic
     *
     * IMPORTANT:
     * The private key is the 32-byte Ed25519 SEED.
     * The mnemonic is derived from this seed.
     * The public key is derived from this seed.
     */
    fun createWallet(): Wallet {
        val keyGen = KeyPairGenerator()
        keyGen.initialize(256, SecureRandom())

        val keyPair = keyGen.generateKeyPair()
        val privateKey = keyPair.private as EdDSAPrivateKey
        val publicKey = keyPair.public as EdDSAPublicKey

        // Use 32-byte seed as the private key
        val seed = privateKey.seed              // 32 bytes
        // The 32-byte seed is stored as 64 lowercase hex characters, which importWallet and
        // signTransaction accept back.
        val privateKeyHex = bytesToHex(seed)

        val publicKeyHex = bytesToHex(publicKey.abyte)
        val address = publicKeyToRmzAddress(publicKey.abyte)

        // Generate mnemonic directly from the seed
        val mnemonic = seedToMnemonic(privateKey.seed).joinToString(" ")

        return Wallet(
            addressRmz = address,
            addressHex = publicKeyHex,
            privateKeyHex = privateKeyHex,
            mnemonic = mnemonic
        )
    }

    /**
     * Import wallet from private key (hex string)
     */
    fun importWallet(privateKeyHex: String): Wallet? {
        return try {
            val privateKeyBytes = hexToBytes(privateKeyHex)
            // Non-hex characters throw inside hexToBytes, and the catch turns that into null.
            if (privateKeyBytes.size != 32) return null

            // Create EdDSA key spec from seed
            val spec = EdDSAPrivateKeySpec(privateKeyBytes, edDSASpec)

            // Derive public key
            val pubSpec = EdDSAPublicKeySpec(spec.a, edDSASpec)
            val eddsaPublicKey = EdDSAPublicKey(pubSpec)

            val publicKeyHex = bytesToHex(eddsaPublicKey.abyte)
            val address = publicKeyToRmzAddress(eddsaPublicKey.abyte)
            val mnemonic = seedToMnemonic(privateKeyBytes).joinToString(" ")

            Wallet(
                addressRmz = address,
                addressHex = publicKeyHex,
                privateKeyHex = privateKeyHex,
                mnemonic = mnemonic
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Import wallet from mnemonic (24 words)
     */
    fun importWalletFromMnemonic(phrase: String): Wallet? {
        // A blank phrase splits into one empty word and fails the 24-word check.
        val words = phrase.trim().lowercase().split("\\s+".toRegex())
        val privateKeyBytes = mnemonicToSeed(words) ?: return null
        val privateKeyHex = bytesToHex(privateKeyBytes)
        val wallet = importWallet(privateKeyHex) ?: return null
        // The stored phrase is the input lowercased and single-spaced. The private key is rebuilt
        // as lowercase hex from the decoded seed.
        return wallet.copy(mnemonic = words.joinToString(" "))
    }

    // ============================================
    // Seed Phrase Utilities (256-bit = 24 words)
    // ============================================

    /**
     * Convert 32-byte seed to 24-word mnemonic
     * Uses bitwise extraction - 33 bytes (256 bits + 8 checksum) / 11 bits = 24 words
     */
    fun seedToMnemonic(seed: ByteArray): List<String> {
        require(seed.size == 32) { "Seed must be 32 bytes" }

        // Create SHA256 checksum
        val hash = MessageDigest.getInstance("SHA-256").digest(seed)

        // Append checksum byte to seed
        val data = ByteArray(seed.size + 1)
        seed.copyInto(data)
        // One checksum byte makes 256 + 8 = 264 bits, which is exactly 24 words of 11 bits.
        data[seed.size] = hash[0]

        // Extract 24 words (each 11 bits)
        val words = mutableListOf<String>()
        for (i in 0 until 24) {
            val bitOffset = i * 11
            val byteIndex = bitOffset / 8
            val bitIndex = bitOffset % 8

            // Extract 11 bits spanning potentially 3 bytes
            var value = (data[byteIndex].toInt() and 0xFF) shl 16
            // The last word (bitOffset 253) starts in byte 31, and there is no byte 33, so that
            // slot stays zero.
            if (byteIndex + 1 < data.size) value = value or ((data[byteIndex + 1].toInt() and 0xFF) shl 8)
            if (byteIndex + 2 < data.size) value = value or (data[byteIndex + 2].toInt() and 0xFF)

            // Shift right to align and mask to 11 bits
            val index = (value shr (13 - bitIndex)) and 0x7FF
            words.add(Bip39Wordlist.WORDS[index])
        }
        return words
    }

    /**
     * Convert 24-word mnemonic to 32-byte seed
     * Validates with SHA256 checksum
     */
    fun mnemonicToSeed(words: List<String>): ByteArray? {
        if (words.size != 24) return null

        // Get indices for each word
        val indices = words.map { word ->
            val index = Bip39Wordlist.WORDS.indexOf(word.lowercase())
            // This is a non-local return from the inline map, so a single unknown word makes the
            // whole function return null.
            if (index < 0) return null
            index
        }

        // Reconstruct 33 bytes (264 bits) from 24 * 11-bit values
        val data = ByteArray(33)
        for (i in indices.indices) {
            val index = indices[i]
            val bitOffset = i * 11
            
            // Set 11 bits at the right position
            for (j in 0 until 11) {
                // Bits are read from the index's most significant end and written into each byte
                // from bit 7 down, mirroring seedToMnemonic.
                if (index and (1 shl (10 - j)) != 0) {
                    val bitPos = bitOffset + j
                    val byteIdx = bitPos / 8
                    val bitIdx = bitPos % 8
                    data[byteIdx] = (data[byteIdx].toInt() or (1 shl (7 - bitIdx))).toByte()
                }
            }
        }

        // Extract seed (first 32 bytes) and verify checksum
        val seed = data.copyOf(32)
        val storedChecksum = data[32]

        // Verify checksum
        val expectedHash = MessageDigest.getInstance("SHA-256").digest(seed)
        val expectedChecksum = expectedHash[0]

        // The checksum is only 8 bits, so about one in 256 lists of valid words passes it.
        if (storedChecksum != expectedChecksum) return null
        return seed
    }

    /**
     * Validate a mnemonic phrase
     */
    fun isValidMnemonic(phrase: String): Boolean {
        val words = phrase.trim().lowercase().split("\\s+".toRegex())
        if (words.size != 24) return false
        return mnemonicToSeed(words) != null
    }

    /**
     * Get public key hex from private key hex
     */
    fun getPublicKeyHex(privateKeyHex: String): String? {
        return try {
            val privateKeyBytes = hexToBytes(privateKeyHex)
            val spec = EdDSAPrivateKeySpec(privateKeyBytes, edDSASpec)
            val pubSpec = EdDSAPublicKeySpec(spec.a, edDSASpec)
            val eddsaPublicKey = EdDSAPublicKey(pubSpec)
            bytesToHex(eddsaPublicKey.abyte)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Sign a transaction
     * @param txBytes Transaction bytes without signature
     * @param privateKeyHex Hex-encoded private key
     * @return Hex-encoded signature (64 bytes)
     */
    fun signTransaction(txBytes: ByteArray, privateKeyHex: String): String {
        val privateKeyBytes = hexToBytes(privateKeyHex)
        val spec = EdDSAPrivateKeySpec(privateKeyBytes, edDSASpec)
        val eddsaPrivateKey = EdDSAPrivateKey(spec)

        // Ed25519 is defined over SHA-512, so the engine needs that digest.
        val engine = EdDSAEngine(MessageDigest.getInstance("SHA-512"))
        engine.initSign(eddsaPrivateKey)
        engine.update(txBytes)
        val signature = engine.sign()

        // The 64-byte signature becomes 128 hex characters.
        return bytesToHex(signature)
    }

    /**
     * Convert Ed25519 public key to RMZ address
     */
    fun publicKeyToRmzAddress(publicKey: ByteArray): String {
        // Hash the public key with Blake3, take first 20 bytes
        val hash = Blake3.hash(publicKey)
        // One version byte plus 20 hash bytes is 168 bits, which convertBits pads into 34 five-bit
        // groups. With "RMZ1" that gives the 38 characters isValidRmzAddress checks.
        val addrBytes = hash.copyOfRange(0, 20)

        // Version 2 prefix
        val version = 2
        val dataWithVersion = ByteArray(21)
        dataWithVersion[0] = version.toByte()
        System.arraycopy(addrBytes, 0, dataWithVersion, 1, 20)

        // Convert to 5-bit groups for bech32
        val fiveBitData = convertBits(dataWithVersion, 8, 5, true)

        // Encode to bech32-like format
        val sb = StringBuilder("RMZ1")
        for (value in fiveBitData) {
            sb.append(BECH32_CHARSET[value])
        }

        return sb.toString().uppercase()
    }

    /**
     * Convert between bit sizes
     */
    private fun convertBits(data: ByteArray, fromBits: Int, toBits: Int, pad: Boolean): IntArray {
        var acc = 0
        var bits = 0
        val result = mutableListOf<Int>()
        val maxv = (1 shl toBits) - 1

        for (value in data) {
            val b = value.toInt() and 0xFF
            // acc overflows Int after a few bytes, but bits never exceeds fromBits + toBits - 1,
            // so the high bits that are lost are never read.
            acc = (acc shl fromBits) or b
            bits += fromBits
            while (bits >= toBits) {
                bits -= toBits
                result.add((acc shr bits) and maxv)
            }
        }

        if (pad && bits > 0) {
            // For a 21-byte input, 3 bits are left over, and two zero bits are appended to fill
            // the last group.
            result.add((acc shl (toBits - bits)) and maxv)
        }

        return result.toIntArray()
    }

    /**
     * Convert bytes to hex string
     */
    fun bytesToHex(bytes: ByteArray): String {
        // Java's formatter treats a negative Byte as unsigned for %x, so -1 becomes "ff".
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * Convert hex string to bytes
     */
    fun hexToBytes(hex: String): ByteArray {
        val cleanHex = hex.lowercase().replace(" ", "")
        val result = ByteArray(cleanHex.length / 2)
        for (i in result.indices) {
            val index = i * 2
            result[i] = cleanHex.substring(index, index + 2).toInt(16).toByte()
        }
        return result
    }

    /**
     * Validate RMZ address format
     */
    fun isValidRmzAddress(address: String): Boolean {
        return address.startsWith("RMZ1") && address.length == 38
    }

    /**
     * Validate hex address format
     */
    fun isValidHexAddress(address: String): Boolean {
        return address.length == 64 && address.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }
    }

    /**
     * Validate private key format
     */
    fun isValidPrivateKey(privateKey: String): Boolean {
        // 64 hex characters encode the 32-byte seed.
        return privateKey.length == 64 && privateKey.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }
    }
}
