/*
 * Draws the settings dialog as a two-tab panel that takes its tab index, texts and flags from a
 * UiState snapshot and sends every action back to MainViewModel. The dialog keeps no state of its
 * own except the form fields. Each tab tap, toggle, sync, login, register or remove calls a
 * view-model method, and the UiState that comes back redraws the dialog. Tab 0 shows device data
 * with an optional support link and update link, and tab 1 lists the users saved for this MAC
 * above a form for adding one. Fixed labels, icons and button contents come from
 * SettingsDialogPieces, and openUrl hands external links to the system.
 */
package com.example.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.util.VerdeMar
import com.example.viewmodel.MainViewModel
import com.example.viewmodel.UiState

/** Abre um link (WhatsApp, APK) no aplicativo do sistema que o atende. */
internal fun openUrl(context: Context, url: String) {
    // The catch covers any Exception, including the one startActivity throws when no installed app
    // handles the URI. A failure is only logged as a warning, so the tap does nothing visible and
    // the dialog stays open.
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: Exception) {
        Log.w("SettingsDialog", "Nenhum aplicativo abre $url", e)
    }
}

@Composable
fun SettingsDialog(viewModel: MainViewModel, state: UiState) {
    val pieces = SettingsDialogPieces
    // A back press or an outside tap goes through closeSettings, the same as both close controls,
    // so isSettingsOpen is the only switch for the dialog. usePlatformDefaultWidth = false lifts
    // the platform's width cap so the 0.85 fraction below is measured against the window.
    Dialog(onDismissRequest = { viewModel.closeSettings() }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        // clip comes before background so the panel color is cut to the rounded corners, and
        // padding comes last so the 20dp lies inside the colored area.
        Column(
            Modifier.fillMaxWidth(0.85f).fillMaxHeight(0.92f).clip(RoundedCornerShape(16.dp)).background(SlatePanel).padding(20.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Configurações", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                pieces.versionLabel()
                // The weighted spacer takes the leftover width of the row, which pushes the close
                // icon to the far end.
                Spacer(Modifier.weight(1f))
                IconButton(onClick = { viewModel.closeSettings() }) { pieces.closeIcon() }
            }
            // Only two tabs exist, so the index in state.settingsTab has to be 0 or 1 for a tab to
            // show as selected.
            TabRow(selectedTabIndex = state.settingsTab, containerColor = SlatePanel, contentColor = SkyAccent) {
                Tab(selected = state.settingsTab == 0, onClick = { viewModel.selectSettingsTab(0) }, text = { Text("Dispositivo") })
                Tab(selected = state.settingsTab == 1, onClick = { viewModel.selectSettingsTab(1) }, text = { Text("Usuários do MAC") })
            }
            // weight(1f) gives this scrolling column the height left after the header, the tab row
            // and the bottom button, so the Fechar button stays on screen while long content
            // scrolls.
            Column(
                Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Any value other than 0 shows the users tab.
                if (state.settingsTab == 0) DeviceTab(viewModel, state) else UsersTab(viewModel, state)
            }
            // align(Alignment.End) comes from the enclosing Column's scope and puts the button at
            // the right edge.
            Button(onClick = { viewModel.closeSettings() }, modifier = Modifier.align(Alignment.End), content = pieces.closeButtonLabel)
        }
    }
}

/**
 * Emits its rows straight into the caller's scrolling Column, so the 10dp spacing there separates
 * them. It only reads state, and every control calls back into the view model.
 */
@Composable
private fun DeviceTab(viewModel: MainViewModel, state: UiState) {
    val pieces = SettingsDialogPieces
    // The context is needed only by openUrl to start an activity, and the clipboard is used only
    // by the copy-link button.
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    Text("MAC: ${state.macAddress}", color = SkyAccent, fontWeight = FontWeight.Bold)
    Text("Vencimento: ${state.accountExpiry}", color = Color(0xFFE2E8F0), fontSize = 13.sp)
    Text("Painel: ${state.serverDns}", color = Color(0xFFE2E8F0), fontSize = 13.sp)
    // This is the same status line the view model rewrites during sync, login and registration, so
    // progress and errors show here.
    Text(state.connectionStatus, color = Color(0xFF94A3B8), fontSize = 12.sp)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Manter tela ligada", color = Color.White, modifier = Modifier.weight(1f))
        // The switch shows state.keepScreenOn. A toggle calls setKeepScreenOn, which saves the
        // value before it updates state, and the switch moves only when that new state arrives.
        Switch(checked = state.keepScreenOn, onCheckedChange = { viewModel.setKeepScreenOn(it) })
    }
    // The button is disabled while isConnecting is set, and syncByMac also returns early in that
    // case, so a second sync can't start from here.
    Button(onClick = { viewModel.syncByMac() }, enabled = !state.isConnecting, content = pieces.syncDeviceButtonContent)
    // Switches to the users tab without closing the dialog.
    OutlinedButton(onClick = { viewModel.selectSettingsTab(1) }, content = pieces.viewUsersButtonContent)
    // The support button appears only when the last panel response or cached account supplied a
    // whatsappUrl.
    state.whatsappUrl?.let { url ->
        Button(onClick = { openUrl(context, url) }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF15803D)), content = pieces.supportButtonContent)
    }
    // The update row appears only when handleMacAuthResponse stored a remoteUpdateUrl.
    state.remoteUpdateUrl?.let { url ->
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            pieces.availableLabel()
            // listOfNotNull drops the missing parts. Version "2.2" with notes "Correções" gives
            // "2.2 • Correções", version "2.2" alone gives "2.2", and with both null the text is
            // empty.
            Text(listOfNotNull(state.remoteVersionName, state.updateNotes).joinToString(" • "), color = Color(0xFFE2E8F0), fontSize = 12.sp, modifier = Modifier.weight(1f))
            // Copies the raw URL so it can be opened elsewhere. Nothing confirms the copy on
            // screen.
            OutlinedButton(onClick = { clipboard.setText(AnnotatedString(url)) }, content = pieces.copyLinkButtonContent)
            Button(onClick = { openUrl(context, url) }, content = pieces.downloadButtonContent)
        }
    }
}

/**
 * Shows the saved users for this MAC, each with login and remove actions, followed by a form that
 * registers a new user and logs in with it.
 */
@Composable
private fun UsersTab(viewModel: MainViewModel, state: UiState) {
    val pieces = SettingsDialogPieces
    // With no users, only the placeholder appears, because the forEach below then draws nothing.
    if (state.registeredMacUsers.isEmpty()) {
        Column(content = pieces.emptyUsersContent)
    }
    state.registeredMacUsers.forEach { user ->
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(SlateBackground).padding(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A blank clientName falls back to the username, so a row's title is never
                    // empty when the username has text.
                    Text(user.clientName.ifBlank { user.username }, color = Color.White, fontWeight = FontWeight.Bold)
                    // isActive comes from the stored users, which loginWithMacUser reloads after
                    // it marks one user as active.
                    if (user.isActive) pieces.activeBadge()
                }
                Text("${user.username} • ${user.serverDns}", color = Color(0xFF94A3B8), fontSize = 11.sp)
            }
            Button(onClick = { viewModel.loginWithMacUser(user) }, content = pieces.loginButtonContent)
            // Removal is by username alone. The view model supplies the MAC from state.
            IconButton(onClick = { viewModel.removeMacUser(user.username) }) { pieces.removeUserIcon() }
        }
    }
    // rememberSaveable keeps the typed text across recompositions and configuration changes.
    // Nothing here clears the fields after a registration.
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var lineName by rememberSaveable { mutableStateOf("") }
    var server by rememberSaveable { mutableStateOf("") }
    OutlinedTextField(value = username, onValueChange = { username = it }, label = pieces.userLoginLabel, placeholder = pieces.userLoginHint, singleLine = true, modifier = Modifier.fillMaxWidth())
    // The text is masked on screen and the keyboard is asked for password input. The stored value
    // stays plain text.
    OutlinedTextField(
        value = password, onValueChange = { password = it }, label = pieces.passwordLabel, placeholder = pieces.passwordHint, singleLine = true,
        visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), modifier = Modifier.fillMaxWidth()
    )
    OutlinedTextField(value = lineName, onValueChange = { lineName = it }, label = pieces.lineNameLabel, placeholder = pieces.lineNameHint, singleLine = true, modifier = Modifier.fillMaxWidth())
    // The placeholder shows the current serverDns because registerMacUser falls back to that value
    // when this field is left blank.
    OutlinedTextField(value = server, onValueChange = { server = it }, label = pieces.serverLabel, placeholder = { Text(state.serverDns) }, singleLine = true, modifier = Modifier.fillMaxWidth())
    // Repeats the shared status line under the form, so validation errors from registerMacUser
    // show next to the fields.
    Text(state.connectionStatus, color = Color(0xFF94A3B8), fontSize = 12.sp)
    // The raw field text is passed on. Trimming, the required-field check and the server fallback
    // all happen in registerMacUser.
    Button(
        onClick = { viewModel.registerMacUser(username, password, lineName, server) },
        enabled = !state.isConnecting,
        colors = ButtonDefaults.buttonColors(containerColor = VerdeMar),
        content = pieces.registerButtonContent
    )
    // Unlike the register button, this one stays enabled while isConnecting is set.
    OutlinedButton(onClick = { viewModel.syncMacUsers() }, content = pieces.syncUsersButtonContent)
}
