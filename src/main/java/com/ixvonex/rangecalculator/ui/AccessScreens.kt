package com.ixvonex.rangecalculator.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The brand block at the top of both sign-in screens: logo, school name,
// rule, and app title.
@Composable
private fun BrandBlock(logoSize: Int = 132) {
    // This has no Column of its own, so its items go straight into the caller's Column and take
    // its centering and 12.dp spacedBy gaps. Clip and border share one shape, so the outline
    // follows the rounded corners at any logoSize.
    Image(
        painter = logo,
        contentDescription = "Northwind Market School logo",
        modifier = Modifier
            .size(logoSize.dp)
            .clip(RoundedCornerShape(26.dp))
            .border(2.dp, Ssta.yellowDim, RoundedCornerShape(26.dp)),
    )
    // Inside a spacedBy(12.dp) column, this spacer adds to the gaps on both sides: 12 + 8 + 12 =
    // 32.dp between the logo and the school name.
    Spacer(Modifier.height(8.dp))
    Text(
        "NORTHWIND MARKET SCHOOL",
        color = Ssta.yellow,
        fontSize = 21.sp,
        fontWeight = FontWeight.Black,
        textAlign = TextAlign.Center,
    )
    Text(
        "RIVERTON",
        color = Ssta.yellowDim,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 2.6.sp,
    )
    Spacer(Modifier.height(4.dp))
    GoldRule()
    Spacer(Modifier.height(4.dp))
    CenteredTitle("Range Calculator")
}

// ─────────────────────────────────────────────────────────────
// SIGN-IN SCREEN
// One button only — "Sign in with Google". That's all a new
// student sees before they're approved.
// ─────────────────────────────────────────────────────────────
@Composable
fun SignInScreen(
    busy: Boolean,
    error: String?,
    available: Boolean,
    onSignIn: () -> Unit,
) {
    // Order matters here. The background comes before the system-bar padding so the colour fills
    // behind the bars. Scrolling sits inside that padding, and the inner padding scrolls with the
    // content, so the button stays reachable on short screens or with large fonts.
    Column(
        Modifier
            .fillMaxSize()
            .background(Ssta.bg)
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 28.dp, vertical = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        BrandBlock()
        Text(
            "For enrolled students. Sign in with your Google ID to ask for access.",
            color = Ssta.muted,
            fontSize = 13.5.sp,
            textAlign = TextAlign.Center,
            lineHeight = 20.sp,
        )

        Spacer(Modifier.height(6.dp))
        if (available) {
            GoogleButton(onSignIn, busy)
        } else {
            // Shown only on a copy of the app built without sign-in
            // switched on.
            Text(
                "Sign-in is not switched on in this copy of the app yet.",
                color = Ssta.red,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
            )
        }
        // A null error shows nothing. Otherwise the message sits below either the button or the
        // not-switched-on notice.
        if (error != null) {
            Text(error, color = Ssta.red, fontSize = 13.sp, textAlign = TextAlign.Center)
        }

        // The gap to the info box is 12 + 24 + 12 = 48.dp.
        Spacer(Modifier.height(24.dp))
        InfoBox(
            "Your instructor approves you once. After that the app opens straight away and works without internet."
        )
    }
}

// ─────────────────────────────────────────────────────────────
// PENDING SCREEN
// Shown after a student has asked and is waiting for approval.
// ─────────────────────────────────────────────────────────────
@Composable
fun PendingScreen(email: String?, busy: Boolean, onCheck: () -> Unit, onSignOut: () -> Unit) {
    Column(
        Modifier
            .fillMaxSize()
            .background(Ssta.bg)
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 28.dp, vertical = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // This logo is smaller than the default 132, which leaves room for the status text and
        // both buttons.
        BrandBlock(logoSize = 96)
        Text(
            "REQUEST SENT",
            color = Ssta.yellow,
            fontSize = 17.sp,
            fontWeight = FontWeight.Black,
            letterSpacing = 1.sp,
        )
        // When the email is null the whole line is left out, so the sentence never prints "null".
        if (email != null) {
            Text(
                "Access has been requested for $email.",
                color = Ssta.muted,
                fontSize = 13.5.sp,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
            )
        }
        Text(
            "Your instructor has been notified. This screen opens up automatically once you are approved.",
            color = Ssta.muted,
            fontSize = 13.5.sp,
            textAlign = TextAlign.Center,
            lineHeight = 20.sp,
        )
        Spacer(Modifier.height(6.dp))
        // Both buttons are disabled while busy is true, so neither a check nor a sign-out can be
        // tapped again until the caller clears busy.
        Button(
            onClick = onCheck,
            enabled = !busy,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            border = BorderStroke(1.dp, Ssta.yellowLine),
            colors = ButtonDefaults.buttonColors(
                containerColor = Ssta.panel2,
                contentColor = Ssta.yellow,
            ),
        ) { Text("Check again") }
        TextButton(
            onClick = onSignOut,
            enabled = !busy,
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Use a different Google ID", color = Ssta.muted) }
    }
}
