package com.valdania.wallet

import android.app.Application
import com.valdania.wallet.data.local.WalletPreferences
import com.valdania.wallet.network.RmozApiClient
import timber.log.Timber

/**
 * RMOZ Light Wallet Application
 * Initializes app-wide components and configurations
 */
class RMOZWalletApp : Application() {

    /**
     * Both are set in onCreate, and reading either one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var apiClient: RmozApiClient
    lateinit var preferences: WalletPreferences

    override fun onCreate() {
        super.onCreate()
        
        // Initialize Timber for logging
        Timber.plant(Timber.DebugTree())

        // Initialize preferences
        preferences = WalletPreferences(this)

        // Initialize API client with stored settings
        apiClient = RmozApiClient(
            serverUrl = preferences.getNodeUrl(),
            port = preferences.getNodePort()
        )
    }

    /**
     * Update API client configuration
     */
    fun updateApiConfig(url: String, port: String) {
        // The client is switched before saving. If updateConfig throws, the stored settings stay
        // unchanged and the next onCreate still reads the old node.
        apiClient.updateConfig(url, port)
        preferences.saveNodeSettings(url, port)
    }
}
