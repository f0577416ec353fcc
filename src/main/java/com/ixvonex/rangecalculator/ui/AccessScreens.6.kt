package com.ixvonex.rangecalculator.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixvonex.rangecalculator.Phone

// Bottom sheet over a dimmed backdrop showing the signed-in account, its phones
// and the account actions. Tapping the backdrop or pressing back closes it.
@Composable
fun AccountPanel(
    name: String,
    email: String,
    showStudents: Boolean,
    phones: List<Phone>,
    loggingOutOthers: Boolean,
    onStudents: () -> Unit,
    onLogOutOthers: () -> Unit,
    onSignOut: () -> Unit,
    onClose: () -> Unit,
) {
    // While the panel is composed, system back goes to onClose, so back closes the panel instead
    // of leaving the screen.
    BackHandler { onClose() }
    // Remembered so the sheet's tap-swallowing click keeps one interaction source across
    // recompositions without drawing a ripple.
    val interaction = remember { MutableInteractionSource() }
    // The full-screen backdrop is about 60% black (alpha 0x99 = 153/255), and any tap on it that
    // the sheet does not catch closes the panel.
    Box(Modifier.fillMaxSize().background(Color(0x99000000)).clickable(onClickLabel = "Close", onClick = onClose)) {
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter).fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp))
                .background(Color(0xFF161E1A))
                .clickable(interactionSource = interaction, indication = null) {} // swallow taps so the backdrop doesn't close the panel
                .navigationBarsPadding().padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start,
        ) {
            Box(
                Modifier.align(Alignment.CenterHorizontally).width(36.dp).height(4.dp)
                    .clip(RoundedCornerShape(2.dp)).background(Color(0xFF4A5A51)),
            )
            // An empty name falls back to a generic label so the title is never blank.
            Text(name.ifEmpty { "Signed in" }, color = Ssta.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text("$email · signed in with Google", color = Ssta.muted, fontSize = 13.sp)
            // With two phones, "A" and "B", this reads "Your phones (2 of 3): A, B". It is hidden
            // when the students view is offered.
            if (!showStudents && phones.isNotEmpty()) {
                Text(
                    "Your phones (${phones.size} of 3): " +
                            phones.joinToString(", ") { it.name },
                    color = Ssta.yellowDim, fontSize = 13.sp,
                )
            }
            Spacer(Modifier.height(6.dp))
            if (showStudents) BigYellowButton("STUDENTS", onStudents)
            // Shown only with more than one phone, since a single phone has no others to log out.
            if (!showStudents && phones.size > 1) {
                TextButtonPlain(
                    if (loggingOutOthers) "Please wait…" else "Log out all other phones",
                    onLogOutOthers, Ssta.yellow,
                )
            }
            TextButtonPlain("Sign out", onSignOut, Ssta.red)
        }
    }
}
