package com.ixvonex.rangecalculator.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixvonex.rangecalculator.AccessState

// Waiting screen shown while access is pending, rejected, removed, or not yet
// checked. It draws the status icon, the message for the current state, the
// signed-in account details, and the action buttons.
@Composable
fun WaitingScreen(
    state: AccessState?, // null = not yet checked / offline
    name: String,
    email: String,
    checking: Boolean,
    onCheck: () -> Unit,
    onOtherAccount: () -> Unit,
) {
    // The else branch covers WAITING and every other non-null state. All of them get the waiting
    // text.
    val (headline, body) = when (state) {
        null -> "Needs internet once" to "Connect to the internet so the app can check your approval. After that it works offline."
        AccessState.REJECTED -> "Not approved" to "Your instructor has not approved this Google ID. If you are an enrolled student, please speak to Northfield Learning Centre."
        AccessState.REMOVED -> "Access ended" to "Your access to the Range Calculator has ended. Please speak to Northfield Learning Centre if this is a mistake."
        else -> "Waiting for approval" to "Your request has gone to Northfield Learning Centre. You can use the calculator as soon as your instructor approves you."
    }
    // The background comes before the bar paddings, so it still fills behind the status and
    // navigation bars. The inner padding follows verticalScroll, so it scrolls with the content on
    // short screens.
    Column(
        Modifier
            .fillMaxSize().background(Ssta.bg).statusBarsPadding().navigationBarsPadding()
            .verticalScroll(rememberScrollState()).padding(horizontal = 28.dp, vertical = 72.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier.size(88.dp).clip(CircleShape).background(Ssta.yellowTint),
            contentAlignment = Alignment.Center,
        ) {
            // Only WAITING gets the hourglass. Null, REJECTED, REMOVED and any other state show
            // "!", even where the text falls to the waiting message below.
            Text(if (state == AccessState.WAITING) "⏳" else "!", color = Ssta.yellow, fontSize = 36.sp, fontWeight = FontWeight.Bold)
        }
        CenteredTitle(headline, 23)
        Text(body, color = Ssta.muted, fontSize = 14.5.sp, textAlign = TextAlign.Center, lineHeight = 22.sp)

        // Signed-in account card
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Ssta.card)
                .border(1.dp, Ssta.line, RoundedCornerShape(14.dp)).padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.size(40.dp).clip(CircleShape).background(Color(0xFF7A5AF8)), contentAlignment = Alignment.Center) {
                // take(1) of an empty name is "", so "?" is shown. uppercase() can return more
                // than one character, as "ß" becomes "SS".
                Text(name.take(1).uppercase().ifEmpty { "?" }, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
            Column(Modifier.padding(start = 12.dp), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
                // An empty name falls back to "Student". The email is shown as given, even when
                // empty.
                Text(name.ifEmpty { "Student" }, color = Ssta.ink, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                Text(email, color = Ssta.muted, fontSize = 12.5.sp)
            }
        }

        // The button stays disabled while a check runs, so extra taps cannot call onCheck again
        // until checking is false.
        BigYellowButton(if (checking) "CHECKING…" else "CHECK AGAIN", onCheck, enabled = !checking)
        TextButtonPlain("Use a different Google ID", onOtherAccount)
        Text(
            "Tip: tell your instructor the email above, so they know it is you.",
            color = Ssta.faint,
            fontSize = 11.5.sp,
            textAlign = TextAlign.Center,
        )
    }
}
