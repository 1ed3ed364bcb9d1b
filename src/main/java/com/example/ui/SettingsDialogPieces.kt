/*
 * Holds fixed Compose content for a settings dialog as lambda values on a singleton: text labels,
 * input hints, standalone icons and icon-plus-text rows for buttons. Values typed with a RowScope
 * receiver can only be invoked in a row-scoped slot, such as a button's content. The ColumnScope
 * one fits a column's content slot. None of them reads state or takes parameters, so what they
 * draw is fixed. All text is Portuguese and all colours are hard-coded ARGB values.
 */
package com.example.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Login
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Static composable content blocks (labels, icons, button contents) used by SettingsDialog.
 * Each member is built once, when this object is first used, so SettingsDialog gets the same
 * lambda instance on every recomposition instead of a new one per call.
 */
object SettingsDialogPieces {
    /**
     * Plain text with no icon. The RowScope receiver is there only so the lambda matches a row
     * content slot.
     */
    val closeButtonLabel: @Composable RowScope.() -> Unit = { Text("Fechar", color = Color.White, fontWeight = FontWeight.SemiBold) }

    /**
     * The 6dp by 2dp padding leaves room around the text for any background a caller places behind
     * it. The version string is a literal, and availableLabel repeats it.
     */
    val versionLabel: @Composable () -> Unit = { Text("v2.1", modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = Color(0xFF38BDF8), fontSize = 10.sp, fontWeight = FontWeight.Bold) }

    /**
     * Unlike the icons inside button rows, this one stands alone, so it carries its own
     * contentDescription for accessibility.
     */
    val closeIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Close, contentDescription = "Fechar", modifier = Modifier.size(20.dp), tint = Color(0xFF94A3B8)) }

    /**
     * The row lays out the icon, an 8dp gap, then the text. Both use the same cyan, so they read
     * as one control. The icon's contentDescription is null because the text beside it already
     * describes the action.
     */
    val viewUsersButtonContent: @Composable RowScope.() -> Unit = { Icon(imageVector = Icons.Default.AccountCircle, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color(0xFF00E5FF)); Spacer(modifier = Modifier.width(8.dp)); Text("Ver Usuários Cadastrados no MAC (Login)", color = Color(0xFF00E5FF), fontSize = 13.sp, fontWeight = FontWeight.Bold) }

    /**
     * Same icon, gap and text layout as viewUsersButtonContent, with a 16dp white icon.
     */
    val supportButtonContent: @Composable RowScope.() -> Unit = { Icon(imageVector = Icons.Default.Phone, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.White); Spacer(modifier = Modifier.width(8.dp)); Text("Suporte e Atendimento WhatsApp", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold) }

    /**
     * At 9sp this is smaller than versionLabel's 10sp but uses the same padding.
     */
    val availableLabel: @Composable () -> Unit = { Text(text = "v2.1 DISPONÍVEL", modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = Color(0xFF34D399), fontSize = 9.sp, fontWeight = FontWeight.Bold) }

    /**
     * The compact row uses a 14dp icon, a 4dp gap and 11sp text. downloadButtonContent and
     * loginButtonContent use the same sizes.
     */
    val copyLinkButtonContent: @Composable RowScope.() -> Unit = { Icon(imageVector = Icons.Default.ContentCopy, contentDescription = null, modifier = Modifier.size(14.dp), tint = Color(0xFF38BDF8)); Spacer(modifier = Modifier.width(4.dp)); Text("Copiar Link", color = Color(0xFF38BDF8), fontSize = 11.sp, fontWeight = FontWeight.Bold) }

    /**
     * Same compact layout as copyLinkButtonContent, in white.
     */
    val downloadButtonContent: @Composable RowScope.() -> Unit = { Icon(imageVector = Icons.Default.Download, contentDescription = null, modifier = Modifier.size(14.dp), tint = Color.White); Spacer(modifier = Modifier.width(4.dp)); Text("Baixar APK", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold) }

    /**
     * Neither the icon nor the text sets a colour, so both fall back to LocalContentColor and
     * follow whatever colours the enclosing button provides.
     */
    val syncDeviceButtonContent: @Composable RowScope.() -> Unit = { Icon(imageVector = Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(16.dp)); Spacer(modifier = Modifier.width(8.dp)); Text("Sincronizar Dispositivo com MAC", fontWeight = FontWeight.SemiBold) }

    /**
     * It builds its own full-width Column with 20dp padding on every side. The second message is
     * centred because it is long enough to wrap. Its 11.5sp size is a fractional value.
     */
    val emptyUsersContent: @Composable ColumnScope.() -> Unit = { Column(modifier = Modifier.fillMaxWidth().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) { Icon(imageVector = Icons.Default.AccountCircle, contentDescription = null, modifier = Modifier.size(44.dp), tint = Color(0xFF475569)); Spacer(modifier = Modifier.height(8.dp)); Text("Nenhum usuário cadastrado neste MAC ainda", color = Color(0xFFE2E8F0), fontSize = 13.sp, fontWeight = FontWeight.Bold); Spacer(modifier = Modifier.height(4.dp)); Text("Sincronize com o painel ou cadastre um login manualmente abaixo.", color = Color(0xFF64748B), fontSize = 11.5.sp, textAlign = TextAlign.Center) } }

    /**
     * The asterisk is part of the literal text. Nothing here enforces that the field is required.
     */
    val userLoginLabel: @Composable () -> Unit = { Text("Usuário / Login *", color = Color(0xFF94A3B8), fontSize = 12.sp) }

    /**
     * The hint is darker than the matching label, 0xFF475569 against 0xFF94A3B8.
     */
    val userLoginHint: @Composable () -> Unit = { Text("Digite o usuário cadastrado no painel", color = Color(0xFF475569), fontSize = 12.sp) }

    /**
     * Same style as userLoginLabel.
     */
    val passwordLabel: @Composable () -> Unit = { Text("Senha *", color = Color(0xFF94A3B8), fontSize = 12.sp) }

    /**
     * Same style as userLoginHint.
     */
    val passwordHint: @Composable () -> Unit = { Text("Digite a senha do usuário", color = Color(0xFF475569), fontSize = 12.sp) }

    /**
     * "Opcional" in the text marks this field as optional only for the reader.
     */
    val lineNameLabel: @Composable () -> Unit = { Text("Nome da Linha / Cliente (Opcional)", color = Color(0xFF94A3B8), fontSize = 12.sp) }

    /**
     * The example names are only placeholder text.
     */
    val lineNameHint: @Composable () -> Unit = { Text("Ex: Linha Sala, Quarto, Cliente", color = Color(0xFF475569), fontSize = 12.sp) }

    /**
     * Unlike the other label lambdas, this one has no matching hint.
     */
    val serverLabel: @Composable () -> Unit = { Text("Servidor / DNS", color = Color(0xFF94A3B8), fontSize = 12.sp) }

    /**
     * The icon and text are black, not the white or cyan used in the other button rows.
     */
    val registerButtonContent: @Composable RowScope.() -> Unit = { Icon(imageVector = Icons.Default.Save, contentDescription = null, modifier = Modifier.size(17.dp), tint = Color.Black); Spacer(modifier = Modifier.width(8.dp)); Text("Cadastrar e Conectar Usuário no MAC", color = Color.Black, fontSize = 13.sp, fontWeight = FontWeight.Bold) }

    /**
     * This row uses SemiBold, while most other button rows use Bold.
     */
    val syncUsersButtonContent: @Composable RowScope.() -> Unit = { Icon(imageVector = Icons.Default.Sync, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color(0xFF38BDF8)); Spacer(modifier = Modifier.width(8.dp)); Text("Sincronizar Usuários com o Painel", color = Color(0xFF38BDF8), fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }

    /**
     * ExtraBold at 9sp with 5dp by 1dp padding gives a tight badge.
     */
    val activeBadge: @Composable () -> Unit = { Text("ATIVO", modifier = Modifier.padding(horizontal = 5.dp, vertical = 1.dp), color = Color(0xFF34D399), fontSize = 9.sp, fontWeight = FontWeight.ExtraBold) }

    /**
     * copy(alpha = 0.8f) keeps the red colour channels and lowers only the opacity. It has a
     * contentDescription because it is used without adjacent text.
     */
    val removeUserIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.DeleteOutline, contentDescription = "Remover usuário", modifier = Modifier.size(18.dp), tint = Color(0xFFEF4444).copy(alpha = 0.8f)) }

    /**
     * Same compact 14dp icon, 4dp gap and 11sp layout as downloadButtonContent.
     */
    val loginButtonContent: @Composable RowScope.() -> Unit = { Icon(imageVector = Icons.Default.Login, contentDescription = null, modifier = Modifier.size(14.dp), tint = Color.White); Spacer(modifier = Modifier.width(4.dp)); Text("Entrar com este Usuário", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold) }
}
