/*
 * Account record of login and DNS fields; the three URLs may be null, and lastUpdated defaults to
 * creation-time milliseconds.
 */
package com.example.data

data class CachedAccount(
    val mac: String,
    val clientName: String,
    val expiry: String,
    val dns: String,
    val username: String,
    val password: String,
    val m3uUrl: String?,
    val whatsappUrl: String?,
    val wallpaperUrl: String? = null,
    val lastUpdated: Long = System.currentTimeMillis()
)
