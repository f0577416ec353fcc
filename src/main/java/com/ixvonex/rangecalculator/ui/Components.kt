/*
 * Gives the screens their shared building blocks: thin Compose wrappers with fixed sizes, shapes
 * and Ssta colours. None keeps state of its own. Values come in as parameters, and taps or edits
 * go back out through callbacks, so the calling screen owns every value shown. Rounded pieces clip
 * before they fill and draw their border on the same shape, so the fill, the border and the touch
 * ripple share one outline.
 */
package com.ixvonex.rangecalculator.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixvonex.rangecalculator.R

// The small building blocks the screens share, in the Ssta palette.

/** The school's logo, shown by BrandBlock. */
val logo: Painter
    /**
     * A composable getter, so it can only be read inside composition; each read goes through
     * painterResource.
     */
    @Composable get() = painterResource(R.drawable.logo)

// The full-width yellow action. Disabled, it dims to the yellow tint.
@Composable
fun BigYellowButton(text: String, onClick: () -> Unit, enabled: Boolean = true) {
    // Fixed at 52 dp high, the same as GoogleButton, so the two line up when stacked.
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Ssta.yellow, contentColor = Ssta.onYellow,
            disabledContainerColor = Ssta.yellowTint, disabledContentColor = Ssta.yellowDim,
        ),
    ) { Text(text, fontSize = 15.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.8.sp) }
}

@Composable
fun TextButtonPlain(text: String, onClick: () -> Unit, color: Color = Ssta.muted) {
    // Full width, so the label sits centred in the row.
    TextButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) { Text(text, color = color, fontSize = 14.sp) }
}

@Composable
fun CenteredTitle(text: String, size: Int = 26) {
    // size is taken in sp; the default of 26 suits a screen title.
    Text(text, color = Ssta.ink, fontSize = size.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
}

@Composable
fun InfoBox(text: String) {
    // Clipped before the background so the card's corners are round; the 14 dp padding comes last,
    // inside the border.
    Text(
        text,
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Ssta.card)
            .border(1.dp, Ssta.line, RoundedCornerShape(12.dp)).padding(14.dp),
        color = Ssta.muted, fontSize = 12.5.sp, textAlign = TextAlign.Center, lineHeight = 19.sp,
    )
}

@Composable
fun GoldRule() {
    // A short yellow bar, 56 by 2 dp, with no content.
    Box(Modifier.width(56.dp).height(2.dp).background(Ssta.yellow))
}

// While busy the button says so and ignores taps.
@Composable
fun GoogleButton(onClick: () -> Unit, busy: Boolean) {
    // clickable comes after clip, so the press ripple stays inside the rounded corners;
    // Role.Button tells accessibility services what the row is.
    Row(
        Modifier.fillMaxWidth().height(52.dp).clip(RoundedCornerShape(12.dp)).background(Color.White)
            .clickable(enabled = !busy, role = Role.Button, onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The mark is a text letter, not an image.
        Text("G", color = Color(0xFF4285F4), fontSize = 20.sp, fontWeight = FontWeight.Black)
        Text(
            if (busy) "Signing in…" else "Sign in with Google",
            Modifier.padding(start = 12.dp), color = Color(0xFF1F1F1F), fontSize = 15.sp, fontWeight = FontWeight.Medium,
        )
    }
}

@Composable
fun Panel(content: @Composable ColumnScope.() -> Unit) {
    // The content lambda runs in ColumnScope, so callers can use Column modifiers such as weight;
    // children are spaced 12 dp apart.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Ssta.card)
            .border(1.dp, Ssta.line, RoundedCornerShape(14.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = content,
    )
}

@Composable
fun PanelTitle(text: String) {
    // The small, widely spaced caption used at the top of a panel.
    Text(text, color = Ssta.muted, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.3.sp)
}

// A tap reports the segment's index; the selected one is filled yellow.
@Composable
fun Segmented(labels: List<String>, selectedIndex: Int, onSelect: (Int) -> Unit) {
    // The 3 dp inner padding leaves a rim of the track around the yellow fill of the chosen
    // segment.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(Ssta.field)
            .border(1.dp, Ssta.fieldLine, RoundedCornerShape(10.dp)).padding(3.dp),
    ) {
        labels.forEachIndexed { i, label ->
            val selected = i == selectedIndex
            // weight(1f) gives each label the same width. Tapping the segment already chosen calls
            // onSelect again with the same index, and an index outside the list leaves none
            // filled.
            Box(
                Modifier.weight(1f).height(38.dp).clip(RoundedCornerShape(8.dp))
                    .background(if (selected) Ssta.yellow else Color.Transparent)
                    .clickable(role = Role.Tab) { onSelect(i) },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    label, color = if (selected) Ssta.onYellow else Ssta.muted,
                    fontSize = 13.5.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                )
            }
        }
    }
}

// A label over a one-line number field; the hint shows while the field is empty.
@Composable
fun NumberBox(label: String, value: String, onValueChange: (String) -> Unit, modifier: Modifier = Modifier, hint: String = "") {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(5.dp)) {
        Text(label, color = Ssta.muted, fontSize = 12.sp)
        // Shows exactly value, so typed text appears only if onValueChange writes it back. The
        // decimal keyboard only picks the keyboard; typed or pasted text is not filtered here.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth().semantics { contentDescription = label },
            singleLine = true,
            textStyle = TextStyle(color = Ssta.ink, fontSize = 17.sp, fontFamily = Ssta.mono),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            cursorBrush = SolidColor(Ssta.yellow),
            decorationBox = { field ->
                Box(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(Ssta.field)
                        .border(1.dp, Ssta.fieldLine, RoundedCornerShape(10.dp))
                        .padding(horizontal = 12.dp, vertical = 12.dp),
                ) {
                    // The hint is drawn first and the field on top of it, in the same Box.
                    if (value.isEmpty()) Text(hint, color = Ssta.faint, fontSize = 17.sp, fontFamily = Ssta.mono)
                    field()
                }
            },
        )
    }
}

// The calculator's top bar: the title, and the round Account button with the user's initial.
@Composable
fun BrandBar(title: String, accountLabel: String?, onAccount: () -> Unit) {
    // The title takes weight(1f), which pushes the round button to the end of the bar.
    Row(
        Modifier.fillMaxWidth().height(60.dp).background(Ssta.bar).padding(start = 18.dp, end = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, Modifier.weight(1f), color = Ssta.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // A null accountLabel shows "?". The click label and content description "Account" are how
        // InstructorTest finds this button.
        Box(
            Modifier.size(40.dp).clip(CircleShape).background(Ssta.yellowTint)
                .border(1.dp, Ssta.yellowDim, CircleShape)
                .clickable(role = Role.Button, onClickLabel = "Account", onClick = onAccount)
                .semantics { contentDescription = "Account" },
            contentAlignment = Alignment.Center,
        ) { Text(accountLabel ?: "?", color = Ssta.yellow, fontSize = 16.sp, fontWeight = FontWeight.Bold) }
    }
}
