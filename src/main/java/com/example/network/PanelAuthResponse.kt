package com.example.network

import com.example.model.Channel
import com.example.model.ExpiryNotice
import com.example.model.MacUserAccount
import com.example.model.Movie
import com.example.model.Series

/**
 * Result of a panel login. Only ok is required: every other field is null, false or an empty list
 * by default, so a failed or pending reply can carry just ok and erro. The parsed lists default to
 * empty rather than null, so callers can iterate them without a null check.
 */
data class PanelAuthResponse(
    val ok: Boolean, // Indica sucesso da autenticação
    val isPendente: Boolean = false, // Indica se o acesso ainda está pendente
    val erro: String? = null, // Mensagem de erro
    
    val wallpaper: String? = null, // Imagem de fundo
    val linkAtivacao: String? = null, // Link de ativação
    
    val nome: String? = null, // Nome do usuário
    val vencimento: String? = null, // Data de vencimento
    val dns: String? = null, // URL do servidor
    val username: String? = null,
    val password: String? = null,
    val m3uUrl: String? = null, // URL da lista M3U
    
    val whatsappUrl: String? = null, // Link do WhatsApp
    
    // Listas recebidas do painel
    val rawJson: String? = null, // JSON original da resposta
    val parsedChannels: List<Channel> = emptyList(),
    val parsedMovies: List<Movie> = emptyList(),
    val parsedSeries: List<Series> = emptyList(),
    val parsedUsers: List<MacUserAccount> = emptyList(),

    // Atualização Remota
    val remoteUpdateUrl: String? = null, // URL do APK
    val remoteVersionName: String? = null, // Nome da versão remota
    val remoteVersionCode: Int? = null, // Código da versão remota
    val isUpdateMandatory: Boolean = false, // Atualização obrigatória
    val updateNotes: String? = null, // Descrição das mudanças
    val remoteNotice: String? = null, // Aviso configurado no painel
    
    val expiryNotice: ExpiryNotice? = null
)
