/*
 * Renders a scrolling input form whose every value comes from the RangeInputs passed in. Each edit
 * builds a modified copy and hands it to onInputs, so nothing changes on screen until the caller
 * passes the new value back. The chosen period changes the labels and default values, and the
 * volatility mode decides which boxes appear and what volValue holds. An error card shows only
 * when error is non-null, and onCalculate and onAccount go straight to the button and the brand
 * bar without any checks here.
 */
package com.ixvonex.rangecalculator.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixvonex.rangecalculator.Period
import com.ixvonex.rangecalculator.RangeInputs
import com.ixvonex.rangecalculator.VolMode

@Composable
fun CalculatorScreen(inputs: RangeInputs, onInputs: (RangeInputs) -> Unit, error: String?, onCalculate: () -> Unit, accountLabel: String?, onAccount: () -> Unit) {
    val isWeek = inputs.period == Period.WEEK
    // Used to build the labels, so Weekly shows "Prev week high" and Monthly shows "Prev month
    // high".
    val pl = if (isWeek) "week" else "month"
    // The background comes before the inset paddings, so it also fills behind the system bars.
    // imePadding keeps the scrolling area above the on-screen keyboard.
    Column(Modifier.fillMaxSize().background(Ssta.bg).statusBarsPadding().navigationBarsPadding().imePadding()) {
        BrandBar("Range Calculator", accountLabel, onAccount)
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Panel {
                PanelTitle("PERIOD")
                // Index 0 means Weekly and 1 means Monthly, and the lambda gets the tapped index
                // as it.
                Segmented(listOf("Weekly", "Monthly"), if (isWeek) 0 else 1) {
                    // Switching period resets sessions and drift to that period's defaults
                    val p = if (it == 0) Period.WEEK else Period.MONTH
                    // The inequality guard stops a tap on the period already selected from wiping
                    // edited values. For example, on Weekly a tap on Monthly sets sessions "18"
                    // and drift "11", while a tap on Weekly does nothing.
                    if (p != inputs.period) onInputs(inputs.copy(period = p, sessions = if (it == 0) "5" else "18", drift = if (it == 0) "0" else "11"))
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // Both boxes in each row get weight(1f), so they split the row width equally.
                    NumberBox("Prev $pl high", inputs.high, { onInputs(inputs.copy(high = it)) }, Modifier.weight(1f), hint = "high")
                    NumberBox("Prev $pl low", inputs.low, { onInputs(inputs.copy(low = it)) }, Modifier.weight(1f), hint = "low")
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    NumberBox("Prev $pl close", inputs.close, { onInputs(inputs.copy(close = it)) }, Modifier.weight(1f), hint = "close")
                    NumberBox("Spot now", inputs.spot, { onInputs(inputs.copy(spot = it)) }, Modifier.weight(1f), hint = "spot")
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // Both periods share the sessions field, and only its label changes.
                    NumberBox(if (isWeek) "Sessions ahead" else "Sessions left", inputs.sessions, { onInputs(inputs.copy(sessions = it)) }, Modifier.weight(1f))
                    NumberBox("Yearly drift %", inputs.drift, { onInputs(inputs.copy(drift = it)) }, Modifier.weight(1f))
                }
                // This text is fixed and does not read inputs. The 11% and 0% it states match the
                // drift defaults set when the period is switched.
                Text(buildAnnotatedString {
                    append("Drift is the long-run upward pull of the index. The defaults come from testing 10 years of NIFTY: ")
                    withStyle(SpanStyle(color = Ssta.yellowDim, fontWeight = FontWeight.Bold)) { append("11% for a month") }
                    append(", ")
                    withStyle(SpanStyle(color = Ssta.yellowDim, fontWeight = FontWeight.Bold)) { append("0% for a week") }
                    append(".")
                }, color = Ssta.muted, fontSize = 12.sp, lineHeight = 18.sp)
            }
            Panel {
                PanelTitle("VOLATILITY INPUT")
                // This exhaustive when maps each mode to its segment position. It must stay in
                // step with the label order below and with the list used when a segment is tapped.
                val volIdx = when (inputs.vol) { VolMode.VIX -> 0; VolMode.STRADDLE -> 1; VolMode.CHAIN -> 2 }
                Segmented(listOf("India VIX", "ATM straddle", "Chain IV"), volIdx) {
                    // Position 0 is VIX, 1 is STRADDLE and 2 is CHAIN, the same order as the
                    // labels.
                    val vm = listOf(VolMode.VIX, VolMode.STRADDLE, VolMode.CHAIN)[it]
                    // A mode change clears volValue and putIv, because one volValue field holds a
                    // different quantity in each mode: a VIX level, a straddle premium or a
                    // call-side IV. Tapping the current mode keeps the typed values.
                    if (vm != inputs.vol) onInputs(inputs.copy(vol = vm, volValue = "", putIv = ""))
                }
                // Only CHAIN shows the putIv box. In the other modes putIv stays as the empty
                // string set when the mode was switched.
                when (inputs.vol) {
                    VolMode.VIX -> NumberBox("India VIX", inputs.volValue, { onInputs(inputs.copy(volValue = it)) }, hint = "e.g. 10.68")
                    VolMode.STRADDLE -> NumberBox("ATM straddle (call + put)", inputs.volValue, { onInputs(inputs.copy(volValue = it)) }, hint = "e.g. 240")
                    VolMode.CHAIN -> Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        NumberBox("Call-side IV %", inputs.volValue, { onInputs(inputs.copy(volValue = it)) }, Modifier.weight(1f), hint = "e.g. 11.0")
                        NumberBox("Put-side IV %", inputs.putIv, { onInputs(inputs.copy(putIv = it)) }, Modifier.weight(1f), hint = "e.g. 11.7")
                    }
                }
            }
            // A null error hides the red-bordered card entirely.
            if (error != null) {
                Text(error,
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Ssta.card).border(1.dp, Ssta.red, RoundedCornerShape(12.dp)).padding(12.dp),
                    color = Ssta.ink, fontSize = 13.5.sp, textAlign = TextAlign.Center)
            }
            BigYellowButton("CALCULATE", onCalculate)
            Text("For enrolled students. Educational use only — not investment advice.",
                Modifier.fillMaxWidth(), color = Ssta.faint, fontSize = 11.sp, textAlign = TextAlign.Center)
        }
    }
}
