package com.example.model

/**
 * Defaults form an inactive notice, so an empty instance never displays.
 */
data class ExpiryNotice(
    val active: Boolean = false,
    val type: String = "normal", // "normal", "dois_dias", "um_dia", "hoje", "expirado"
    val situation: String = "Ativo",
    val daysRemaining: Int? = null,
    val expiryDate: String = "",
    val message: String = "",
    val urgency: String = "nenhuma",
    val recheckIntervalHours: Int = 4,
    val serverTime: String = "",
    val whatsapp: String? = null,
    val deviceToken: String = ""
) {
    // Shown only when active, with a message, and for one of the near-expiry types
    val shouldDisplay: Boolean
        get() = active && message.isNotBlank() && (type == "dois_dias" || type == "um_dia" || type == "hoje" || type == "expirado")

    /**
     * A missing day count reads as -999; callers must treat it as unknown, not as days overdue.
     */
    val diasRestantes: Int
        get() = daysRemaining ?: -999

    val urgencia: String
        get() = urgency

    val mensagem: String
        get() = message
}
