/*
 * Renders the device activation screen: it shows the device MAC from UiState, lets the user edit
 * the panel address and starts a sync through MainViewModel. Private composables supply the fixed
 * status rows and button contents. Data flows one way: every value shown comes from the state
 * parameter, and every user action (typing, sync, back, menu, support) goes to the view model or
 * to openUrl. The screen therefore changes only when the caller passes a new UiState, and the
 * flags isConnecting, isPendenteAtivacao, isListLoaded and whatsappUrl decide which optional
 * blocks appear.
 */
package com.example.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.viewmodel.MainViewModel
import com.example.viewmodel.UiState

// ---------------------------------------------------------------------------
// Subcomponentes reutilizaveis
// ---------------------------------------------------------------------------

@Composable
private fun BackRow() {
    // Only draws the arrow and label and has no click handling of its own, so the caller must wrap
    // it in a clickable container, as MacAuthScreen does.
    Row(
        modifier = Modifier
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // AutoMirrored flips the arrow in right-to-left layouts so it keeps pointing backward.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Voltar",
            modifier = Modifier.size(16.dp),
            tint = Color(0xFF38BDF8)
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = "Voltar",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

@Composable
private fun DeviceInfoIcon() {
    // With no size modifier, Icon's default 24dp applies, so this icon is larger than the 16dp
    // icons elsewhere here.
    Icon(
        imageVector = Icons.Filled.Info,
        contentDescription = "Informações do Dispositivo",
        tint = Color(0xFF64748B)
    )
}

/**
 * MacAuthScreen shows this block only while state.isPendenteAtivacao is true, followed by the
 * activation link when one exists.
 */
@Composable
private fun WaitingStatus() {
    Column(
        modifier = Modifier.padding(10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The content description is null because the text beside it already states the
            // status, so screen readers skip the icon.
            Icon(
                imageVector = Icons.Filled.HourglassEmpty,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Color(0xFFFACC15)
            )
            Spacer(Modifier.width(6.dp))
            Text(
                text = "Aguardando Ativação do Dispositivo",
                color = Color(0xFFFACC15),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(Modifier.height(4.dp))
        // The message refers to the MAC "above", so this block only reads correctly when placed
        // below the MAC display.
        Text(
            text = "Informe o MAC acima ao seu suporte para liberar o acesso.",
            color = Color(0xFFE2E8F0),
            fontSize = 11.sp
        )
    }
}

/**
 * MacAuthScreen shows this whenever state.isListLoaded is true; the row holds no action, so any
 * move into the app has to come from the view model changing state.
 */
@Composable
private fun LoadedStatus() {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // No content description for the same reason: the adjacent text carries the message.
        Icon(
            imageVector = Icons.Filled.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color(0xFF34D399)
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = "Informações carregadas com sucesso! Abrindo o aplicativo...",
            color = Color(0xFF34D399),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * The RowScope receiver means this can only be called inside a Row-like scope, such as a Button's
 * content slot, where the icon and text sit side by side.
 */
@Composable
private fun RowScope.MenuButtonContent() {
    Icon(
        imageVector = Icons.Filled.Home,
        contentDescription = "Menu Principal",
        modifier = Modifier.size(18.dp),
        tint = Color(0xFF38BDF8)
    )
    Spacer(Modifier.width(8.dp))
    Text(
        text = "Acessar Menu Principal",
        color = Color.White,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Same RowScope requirement as MenuButtonContent; the icon and text share one green tint.
 */
@Composable
private fun RowScope.WhatsAppButtonContent() {
    Icon(
        imageVector = Icons.Filled.Phone,
        contentDescription = "WhatsApp",
        modifier = Modifier.size(16.dp),
        tint = Color(0xFF25D366)
    )
    Spacer(Modifier.width(8.dp))
    Text(
        text = "Atendimento via WhatsApp",
        color = Color(0xFF25D366),
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold
    )
}

// ---------------------------------------------------------------------------
// Tela de ativação por MAC
// ---------------------------------------------------------------------------

@Composable
fun MacAuthScreen(viewModel: MainViewModel, state: UiState, modifier: Modifier = Modifier) {
    // Read here during composition because a CompositionLocal cannot be read inside the
    // non-composable onClick lambda that later opens the WhatsApp link.
    val context = LocalContext.current
    // Intercepts the system back press while this screen is composed and sends it to the same
    // goBack call as the on-screen back row, so both paths behave alike.
    BackHandler { viewModel.goBack() }
    // Modifier order matters: background before verticalScroll fills the whole viewport, and
    // padding after it makes the 24dp inset scroll with the content instead of staying fixed at
    // the edges.
    Column(
        modifier
            .background(SlateBackground)
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The clickable sits on the wrapping Row, so the tap target also covers BackRow's own
        // padding, not just the arrow and text.
        Row(Modifier.clickable { viewModel.goBack() }) { BackRow() }
        Text("Ativação do Dispositivo por MAC", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Row(verticalAlignment = Alignment.CenterVertically) {
            DeviceInfoIcon()
            Spacer(Modifier.width(8.dp))
            Text("MAC: ${state.macAddress}", color = SkyAccent, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        // Controlled field: it always shows state.serverDns, so each keystroke must round-trip
        // through updateServerDns and a new state before it appears. singleLine stops Enter from
        // adding a newline.
        OutlinedTextField(
            value = state.serverDns,
            onValueChange = { viewModel.updateServerDns(it) },
            label = { Text("Endereço do painel") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // Disabled while isConnecting is true, which blocks a second syncByMac call until the flag
        // clears. During that time a 16dp spinner sits before the label in the button's row
        // content.
        Button(onClick = { viewModel.syncByMac() }, enabled = !state.isConnecting) {
            if (state.isConnecting) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                Spacer(Modifier.width(8.dp))
            }
            Text("Sincronizar Dispositivo")
        }
        Text(state.connectionStatus, color = Color(0xFFE2E8F0), fontSize = 13.sp)
        // The waiting block and the activation link appear only while activation is pending, and
        // the link line is skipped when linkAtivacao is null.
        if (state.isPendenteAtivacao) {
            WaitingStatus()
            state.linkAtivacao?.let { Text(it, color = SkyAccent, fontSize = 12.sp) }
        }
        if (state.isListLoaded) LoadedStatus()
        // Always shown, so the user can leave through goHome without finishing activation.
        Button(onClick = { viewModel.goHome() }) { MenuButtonContent() }
        // The support button exists only when the state carries a WhatsApp URL. The captured url
        // goes to openUrl with the Context read at the top.
        state.whatsappUrl?.let { url ->
            OutlinedButton(onClick = { openUrl(context, url) }) { WhatsAppButtonContent() }
        }
        // With the column's 10dp spacedBy gap, this adds 18dp below the last item, before the 24dp
        // bottom padding.
        Spacer(Modifier.height(8.dp))
    }
}
