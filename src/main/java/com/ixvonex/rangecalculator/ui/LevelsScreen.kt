/*
 * Renders an already computed RangeResult.Levels as a full-screen Compose layout; no arithmetic
 * happens here, and every figure arrives as preformatted text on the result. LevelsScreen lays out
 * a fixed bar above a scrolling column, then hands each LevelCell of the resistance and support
 * lists to LevelBox. LevelBox picks its outline, fill and text colours from the cell's CellKind
 * and its method count. SideHeader heads each column, and the dashed modifier draws the dotted
 * outline used by blank and edge cells. The screen keeps no state of its own apart from the
 * remembered scroll position, and leaving it is handed to the caller through onBack.
 */
package com.ixvonex.rangecalculator.ui

import androidx.activity.compose.BackHandler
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
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixvonex.rangecalculator.CellKind
import com.ixvonex.rangecalculator.LevelCell
import com.ixvonex.rangecalculator.RangeResult

/**
 * The levels screen — band, spot, two labelled columns of level boxes with
 * touch counts and method dots, the note and the volatility hint.
 * Back returns to the inputs.
 */
@Composable
fun LevelsScreen(
    result: RangeResult.Levels,
    title: String,
    subtitle: String,
    onBack: () -> Unit,
) {
    // The system back gesture and the arrow button share the same callback, so both routes leave
    // the screen the same way; the handler stays active while this composable is in composition.
    BackHandler(onBack = onBack)
    // The background is applied before the status and navigation bar padding, so the colour fills
    // behind the system bars while the content is inset clear of them.
    Column(
        Modifier.fillMaxSize().background(Ssta.bg).statusBarsPadding().navigationBarsPadding()
    ) {
        // ── Bar with back button ──────────────────────────────────────────
        Row(
            Modifier.fillMaxWidth().height(62.dp).background(Ssta.bar).padding(horizontal = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This is a 48 dp circular touch target; clipping before clickable keeps the press
            // ripple round, and the click label and button role are what accessibility services
            // announce.
            Box(
                Modifier.size(48.dp).clip(CircleShape)
                    .clickable(onClickLabel = "Back to inputs", role = Role.Button, onClick = onBack),
                contentAlignment = Alignment.Center,
            ) { Text("←", color = Ssta.ink, fontSize = 24.sp) }
            Column(Modifier.padding(start = 4.dp)) {
                Text(title, color = Ssta.ink, fontSize = 18.sp, fontWeight = FontWeight.Medium)
                Text(subtitle, color = Ssta.muted, fontSize = 11.5.sp)
            }
        }
        // This is a 1 dp divider between the fixed bar and the scrolling content below it.
        Box(Modifier.fillMaxWidth().height(1.dp).background(Ssta.barLine))

        // Only this inner column scrolls, and the bar above stays put. The padding comes after
        // verticalScroll, so it insets the scrolled content instead of shrinking the viewport.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // ── 68 / 95 band ─────────────────────────────────────────────
            Panel {
                Column(
                    Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The heading is chosen by a substring test on the title. Any title containing
                    // "Weekly" gets the week wording, and every other title, including an empty
                    // one, falls back to the month wording.
                    Text(
                        if (title.contains("Weekly")) "EXPECTED RANGE THIS WEEK"
                        else "EXPECTED RANGE THIS MONTH",
                        color = Ssta.muted, fontSize = 10.5.sp, letterSpacing = 1.3.sp,
                    )
                    // band68 is the headline figure, set large in the monospace family so its
                    // digits line up; band95 and sdLine below are set smaller in the muted colour.
                    Text(
                        result.band68, color = Ssta.yellow, fontSize = 27.sp,
                        fontWeight = FontWeight.Bold, fontFamily = Ssta.mono,
                    )
                    Text(result.band95, color = Ssta.muted, fontSize = 12.5.sp, textAlign = TextAlign.Center)
                    Text(result.sdLine, color = Ssta.muted, fontSize = 12.5.sp, textAlign = TextAlign.Center)
                }
            }

            // ── Spot pill ────────────────────────────────────────────────
            Row(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0x1CF7C948))
                    .border(1.dp, Ssta.yellowLine, RoundedCornerShape(12.dp))
                    .padding(horizontal = 14.dp, vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "SPOT NOW", color = Ssta.yellow, fontSize = 11.sp,
                    fontWeight = FontWeight.Bold, letterSpacing = 1.3.sp,
                )
                // A weighted empty box takes all the width the label leaves, which pushes the spot
                // value against the right edge.
                Box(Modifier.weight(1f))
                Text(
                    result.spot, color = Ssta.yellow, fontSize = 22.sp,
                    fontWeight = FontWeight.Bold, fontFamily = Ssta.mono,
                )
            }

            // ── Resistance / Support ─────────────────────────────────────
            Panel {
                // Both columns take weight 1f, so they split the panel width equally whatever
                // their content. Top alignment keeps the two headers level when one list is longer
                // than the other.
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(7.dp)) {
                        SideHeader("RESISTANCE", Ssta.resBg, Ssta.resText)
                        // Each cell becomes one LevelBox in list order, and an empty list leaves
                        // only the header. The tag colour passed in is what tells resistance cells
                        // from support cells.
                        result.resistance.forEach { LevelBox(it, Ssta.resText) }
                    }
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(7.dp)) {
                        SideHeader("SUPPORT", Ssta.supBg, Ssta.supText)
                        result.support.forEach { LevelBox(it, Ssta.supText) }
                    }
                }
                Text(
                    result.note, Modifier.fillMaxWidth(), color = Ssta.muted,
                    fontSize = 11.5.sp, textAlign = TextAlign.Center, lineHeight = 17.sp,
                )
            }

            // The order clip, background, then padding gives a rounded card fill with the hint
            // text inset inside it.
            Text(
                result.volHint,
                Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                    .background(Ssta.card).padding(12.dp),
                color = Ssta.muted, fontSize = 12.sp, lineHeight = 18.sp,
            )

            // This footer text is fixed and does not come from the result.
            Text(
                "BLUEFIELD MARKETS INSTITUTE · LAKETOWN\nFor enrolled students. Educational use only — not investment advice.",
                Modifier.fillMaxWidth(), color = Ssta.faint, fontSize = 11.sp,
                textAlign = TextAlign.Center, lineHeight = 17.sp,
            )
        }
    }
}

/**
 * Draws a coloured, centred label that spans the full column width and heads one list of level
 * boxes.
 */
@Composable
private fun SideHeader(label: String, bgColor: Color, textColor: Color) {
    Text(
        label,
        Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(bgColor)
            .padding(vertical = 6.dp),
        color = textColor, fontSize = 10.5.sp, fontWeight = FontWeight.Bold,
        letterSpacing = 1.2.sp, textAlign = TextAlign.Center,
    )
}

/**
 * Draws one level box. BLANK cells get a dark dashed outline, dead-coloured text and no dots. EDGE
 * cells get a faint fill, a dashed yellow outline and a yellow price. Any other kind gets a solid
 * field background with a 1 dp border.
 */
@Composable
private fun LevelBox(cell: LevelCell, tagColor: Color) {
    val isBlank = cell.kind == CellKind.BLANK
    val isEdge = cell.kind == CellKind.EDGE
    val shape = RoundedCornerShape(10.dp)
    // Clipping first keeps each background fill inside the rounded shape. The dashed outline is
    // drawn separately with its own matching 10 dp corner radius.
    val base = Modifier.fillMaxWidth().clip(shape)
    val boxModifier = when {
        isBlank -> base.dashed(Color(0xFF243029))
        // The background comes before dashed, so the faint fill is painted first and the dashed
        // outline is drawn over it.
        isEdge -> base.background(Color(0x0DF7C948)).dashed(Ssta.yellowDim)
        else -> base.background(Ssta.field).border(1.dp, Ssta.line, shape)
    }
    Column(
        boxModifier.padding(horizontal = 10.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                cell.tag, color = if (isBlank) Ssta.dead else tagColor,
                fontSize = 11.sp, fontWeight = FontWeight.Black,
            )
            Box(Modifier.weight(1f))
            // BLANK is tested before EDGE, so the price is dead for blank cells, yellow only for
            // edge cells and ink for every other kind.
            Text(
                cell.price, color = if (isBlank) Ssta.dead else if (isEdge) Ssta.yellow else Ssta.ink,
                fontSize = 17.sp, fontWeight = FontWeight.Bold, fontFamily = Ssta.mono,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(cell.touch, color = if (isBlank) Ssta.dead else Ssta.muted, fontSize = 12.sp)
            Box(Modifier.weight(1f))
            // Blank cells leave out the dots text entirely, so their second row shows only the
            // touch text.
            if (!isBlank) {
                Text(
                    cell.dots,
                    color = when {
                        // The dot colour grades by method count: 3 or more gives yellow, exactly 2
                        // gives muted, and 1, 0 or a negative count gives dead. For example,
                        // methods = 2 gives muted dots.
                        cell.methods >= 3 -> Ssta.yellow
                        cell.methods == 2 -> Ssta.muted
                        else -> Ssta.dead
                    },
                    fontSize = 9.sp, letterSpacing = 2.sp,
                )
            }
        }
    }
}

// A rounded rectangle drawn with a dashed stroke instead of a solid border.
private fun Modifier.dashed(color: Color): Modifier =
    drawBehind {
        // The outline follows the layout bounds with the same 10 dp corner as the clip shape. The
        // interval array gives 6 dp dashes separated by 4 dp gaps.
        drawRoundRect(
            color = color,
            cornerRadius = CornerRadius(10.dp.toPx()),
            style = Stroke(
                width = 1.dp.toPx(),
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 4.dp.toPx())),
            ),
        )
    }
