/*
 * Holds one account tied to a MAC address, with its login credentials, server and status.
 */
package com.example.model

/**
 * Every field has a default, and lastSync takes the clock time when each instance is built.
 */
data class MacUserAccount(
    val id: String = "",
    val mac: String = "",
    val username: String = "",
    val password: String = "",
    val clientName: String = "",
    val expiry: String = "Ilimitado",
    val serverDns: String = "",
    val isActive: Boolean = false,
    val status: String = "Ativo",
    val lastSync: Long = System.currentTimeMillis()
)
