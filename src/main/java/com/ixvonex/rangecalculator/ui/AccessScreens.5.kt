package com.ixvonex.rangecalculator.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixvonex.rangecalculator.Student

// Student card: a rounded panel with the student's initial, name, email, phone summary
// and logout-switch count, plus up to three action buttons in a row.
@Composable
private fun StudentCard(
    student: Student,
    primaryAction: Pair<String, () -> Unit>?,
    softAction: Pair<String, () -> Unit>?,
    outlineAction: Pair<String, () -> Unit>?,
    disabled: Boolean,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Ssta.card)
            .border(1.dp, Ssta.line, RoundedCornerShape(14.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Avatar
            Box(
                Modifier.size(38.dp).clip(CircleShape).background(Color(0xFF7A5AF8)),
                contentAlignment = Alignment.Center,
            ) {
                // An empty name gives an empty initial, so "?" is shown instead. take(1) takes one
                // UTF-16 char, not a full grapheme.
                val initial = student.name.take(1).uppercase()
                Text(initial.ifEmpty { "?" }, color = Color.White, fontWeight = FontWeight.Bold)
            }
            Column(Modifier.padding(start = 12.dp)) {
                Text(
                    student.name.ifEmpty { "(no name)" },
                    color = Ssta.ink, fontSize = 14.5.sp, fontWeight = FontWeight.Medium,
                )
                Text(student.email, color = Ssta.muted, fontSize = 12.sp)
                if (student.phones.isNotEmpty()) {
                    // The "of 3" is fixed text. Two phones named A and B give "📱 2 of 3: A, B".
                    Text(
                        "📱 ${student.phones.size} of 3: " + student.phones.joinToString(", ") { it.name },
                        color = Ssta.yellowDim, fontSize = 12.sp,
                    )
                }
                // Zero or negative counts hide the line entirely.
                if (student.switches > 0) {
                    val s = student.switches
                    // switches is a Long. A value of 1 reads "once", and 3 reads "logged out other
                    // phones 3 times".
                    val txt = if (s == 1L) "logged out another phone once" else "logged out other phones $s times"
                    Text(
                        txt,
                        color = if (s >= 4L) Ssta.red else Ssta.muted,
                        fontSize = 12.sp,
                    )
                }
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // While disabled, every button ignores taps and reports itself disabled, but keeps its
            // normal colors.
            primaryAction?.let { (label, action) ->
                Box(
                    Modifier.weight(1f)
                        .height(42.dp).clip(RoundedCornerShape(21.dp))
                        .background(Ssta.yellow)
                        .clickable(enabled = !disabled, role = Role.Button) { action() },
                    contentAlignment = Alignment.Center,
                ) { Text(label, color = Ssta.onYellow, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
            }
            // The outline button is placed before the soft one, so the row order is primary,
            // outline, soft, not the parameter order.
            outlineAction?.let { (label, action) ->
                Box(
                    Modifier.weight(1f)
                        .height(42.dp).clip(RoundedCornerShape(21.dp))
                        .border(1.dp, Ssta.yellowDim, RoundedCornerShape(21.dp))
                        .clickable(enabled = !disabled, role = Role.Button) { action() },
                    contentAlignment = Alignment.Center,
                ) { Text(label, color = Ssta.yellow, fontSize = 13.sp, fontWeight = FontWeight.Medium) }
            }
            softAction?.let { (label, action) ->
                Box(
                    Modifier.weight(1f)
                        .height(42.dp).clip(RoundedCornerShape(21.dp))
                        .border(1.dp, Color(0xFF3A4A41), RoundedCornerShape(21.dp))
                        .clickable(enabled = !disabled, role = Role.Button) { action() },
                    contentAlignment = Alignment.Center,
                ) { Text(label, color = Ssta.soft, fontSize = 14.sp, fontWeight = FontWeight.Medium) }
            }
            // With a single button, a weighted spacer keeps it at half the row's width
            if (listOfNotNull(primaryAction, softAction, outlineAction).size == 1) {
                // The spacer still gets the 8dp gap from spacedBy, so the lone button is slightly
                // under half width. With two or three buttons they split the row evenly.
                Spacer(Modifier.width(0.dp).weight(1f))
            }
        }
    }
}
