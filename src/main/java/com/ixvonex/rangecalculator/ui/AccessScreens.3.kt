package com.ixvonex.rangecalculator.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixvonex.rangecalculator.Phone

import java.text.SimpleDateFormat
import java.util.Locale

// PHONES — the 3-phone limit

// Formats the phone's "since" timestamp, or null when it has none
private fun sinceText(p: Phone): String? {
    val date = p.since?.toDate() ?: return null
    // Locale.ENGLISH keeps month names and the AM/PM marker in English whatever the device
    // language is.
    return SimpleDateFormat("d MMM, h:mm a", Locale.ENGLISH).format(date)
}

@Composable
fun PhonesScreen(
    loggedOut: Boolean,
    phones: List<Phone>,
    name: String,
    email: String,
    busy: Boolean,
    err: String?,
    onUseHere: (List<String>) -> Unit,
    onSignOut: () -> Unit
) {
    // Three or more registered phones counts as full. This switches between the single re-login
    // button and the per-phone LOG OUT buttons.
    val full = phones.size >= 3
    Column(
        modifier = Modifier.fillMaxSize()
            .background(Ssta.bg)
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Box(modifier = Modifier.size(80.dp).clip(CircleShape).background(Ssta.yellowTint), contentAlignment = Alignment.Center) {
            Text("📱", fontSize = 34.sp)
        }
        CenteredTitle(if (loggedOut) "Logged out on this phone" else "Already on 3 phones", 23)
        Text(
            when {
                // Order matters: the not-full logged-out case must be checked before the plain
                // loggedOut case, which then covers only the full state.
                loggedOut && !full -> "This phone was logged out from one of your other phones. Tap below to use it here again."
                loggedOut -> "This phone was logged out from one of your other phones, and your Google ID is now on 3 phones. Log one of them out to use it here."
                else -> "Your Google ID can be used on up to 3 phones at a time. Log one of them out to use it on this phone."
            },
            color = Ssta.muted, fontSize = 14.5.sp, textAlign = TextAlign.Center, lineHeight = 22.sp
        )

        // This phone's "log me back in" button — only while fewer than 3 phones are registered
        if (!full) {
            // An empty list means no other phone is logged out; this phone is only registered
            // again. The button is shown only while fewer than 3 phones are listed.
            BigYellowButton(if (busy) "PLEASE WAIT…" else "USE ON THIS PHONE AGAIN", { onUseHere(emptyList()) }, enabled = !busy)
        }

        phones.forEach { p ->
            Row(
                modifier = Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp)).background(Ssta.card)
                    .border(1.dp, Ssta.line, RoundedCornerShape(14.dp))
                    .padding(start = 14.dp, end = 8.dp, top = 10.dp, bottom = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1 takes the free width, so the LOG OUT pill sits at the row's right edge.
                Column(Modifier.weight(1f)) {
                    Text(p.name, color = Ssta.ink, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                    // When a phone has no since timestamp, the row shows only its name.
                    sinceText(p)?.let { Text("since $it", color = Ssta.muted, fontSize = 12.sp) }
                }
                // Per-phone LOG OUT appears only when full, and passes just that phone's id.
                if (full) {
                    Box(
                        modifier = Modifier.height(40.dp)
                            .clip(RoundedCornerShape(20.dp))
                            .border(1.dp, Ssta.red, RoundedCornerShape(20.dp))
                            .clickable(enabled = !busy, role = Role.Button) { onUseHere(listOf(p.id)) }
                            .padding(horizontal = 14.dp),
                        contentAlignment = Alignment.Center
                    ) { Text("LOG OUT", color = Ssta.red, fontSize = 13.sp, fontWeight = FontWeight.Bold) }
                }
            }
        }
        // Bulk action sits directly under the per-phone rows
        if (phones.isNotEmpty()) {
            // Passes every listed id, so all other phones are logged out at once. It is shown
            // whenever any phone is listed, full or not.
            BigYellowButton(
                if (busy) "PLEASE WAIT…" else "LOG OUT ALL OTHER PHONES AND USE HERE",
                { onUseHere(phones.map { it.id }) },
                enabled = !busy
            )
        }

        err?.let { Text(it, color = Ssta.red, fontSize = 13.sp, textAlign = TextAlign.Center) }
        Text("$name · $email", color = Ssta.muted, fontSize = 12.5.sp, textAlign = TextAlign.Center)
        TextButtonPlain("Not now — sign out of this phone", onSignOut)

        InfoBox("A phone you log out stops working the next time it connects to the internet. Your instructor can see how often phones are changed.")
    }
}
