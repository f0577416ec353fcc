package com.ixvonex.rangecalculator

import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Range calculator engine: volatility bands, confluence zones of price levels
 * and their first-passage touch probabilities. User input is coerced with
 * JavaScript numeric semantics.
 */
object RangeMath {

    /**
     * ATM straddle to one SD. A straddle of 100 points gives an SD of 125.33 points.
     */
    const val STRADDLE_TO_SD = 1.2533

    // Standard normal CDF: piecewise rational approximation, continued fraction in the tail.
    fun ncdf(x: Double): Double {
        val ax = abs(x)
        // Past 37 the tail underflows a double, so exact 0 or 1 is returned.
        if (ax > 37) return if (x > 0) 1.0 else 0.0
        val e = exp(-0.5 * ax * ax)
        val p = if (ax < 7.07106781186547) {
            val num = (((((0.0352624965998911 * ax + 0.700383064443688) * ax + 6.37396220353165) * ax +
                33.912866078383) * ax + 112.079291497871) * ax + 221.213596169931) * ax + 220.206867912376
            val den = ((((((0.0883883476483184 * ax + 1.75566716318264) * ax + 16.064177579207) * ax +
                86.7807322029461) * ax + 296.564248779674) * ax + 637.333633378831) * ax + 793.826512519948) *
                ax + 440.413735824752
            e * num / den
        } else {
            // The divisor approximates sqrt(2π), the normal density constant.
            e / (ax + 1 / (ax + 2 / (ax + 3 / (ax + 4 / (ax + 0.65))))) / 2.506628274631
        }
        // p is the lower tail at -|x|; symmetry gives the upper tail.
        return if (x > 0) 1 - p else p
    }

    // Probability that a drifted lognormal path starting at s touches level k
    // within time t, capped at 1.
    fun touchProb(s: Double, k: Double, t: Double, sig: Double, mu: Double): Double {
        // With no time or volatility the path stays at s.
        if (t <= 0 || sig <= 0) return if (k == s) 1.0 else 0.0
        val sd = sig * sqrt(t)
        val nu = mu - 0.5 * sig * sig
        val a = ln(k / s)              // barrier distance in log space (negative below)
        // The barrier is treated as touched when it sits on spot, without evaluating the formula.
        if (abs(a) < 1e-12) return 1.0 // barrier on spot: already touched
        val prob = if (a > 0) {        // barrier above spot; exp argument capped
            // The exponent is capped at 50 so exp stays finite (about 5.2e21). The sum can then
            // exceed 1, which is why the result is clamped.
            val a2e = (2 * nu * a / (sig * sig)).coerceAtMost(50.0)
            ncdf((-a + nu * t) / sd) + exp(a2e) * ncdf((-a - nu * t) / sd)
        } else {                       // barrier below spot (a < 0)
            // -2·nu·(-a) is the same 2·nu·a/sig² exponent as on the upper branch.
            val a2e = (-2 * nu * (-a) / (sig * sig)).coerceAtMost(50.0)
            ncdf((a - nu * t) / sd) + exp(a2e) * ncdf((a + nu * t) / sd)
        }
        return min(prob, 1.0)
    }

    // Bisects for the one-sided distance d (searched up to 6·sd) at which
    // touchProb(s, s + dir·d) falls to the target probability.
    fun solveEdge(s: Double, t: Double, sig: Double, mu: Double, dir: Int, target: Double, sd: Double): Double {
        // Bisection assumes touch probability falls as distance grows. 60 halvings of 6·sd go
        // below double resolution. If the target is never reached within 6·sd, the result
        // converges to 6·sd.
        var lo = 1e-6; var hi = 6 * sd
        repeat(60) {
            val mid = (lo + hi) / 2
            if (touchProb(s, s + dir * mid, t, sig, mu) > target) lo = mid else hi = mid
        }
        return (lo + hi) / 2
    }

    fun calculate(inp: RangeInputs): RangeResult {
        data class Zone(val px: Double, val parts: Int)

        val vals = listOf(inp.high, inp.low, inp.close, inp.spot, inp.volValue, inp.sessions, inp.drift)
        // Blanks are refused before parsing because Number('') is 0 and would otherwise pass as a
        // value.
        if (vals.any { it.trim().isEmpty() }) {
            return RangeResult.Refused("Fill in every box, then press Calculate.")
        }
        val H = jsNumber(inp.high); val L = jsNumber(inp.low); val C = jsNumber(inp.close)
        val S = jsNumber(inp.spot); val Vv = jsNumber(inp.volValue)
        val dte = jsNumber(inp.sessions)
        // Written as !(H > L) and !(S > 0) so NaN values are refused too.
        if (!(H > L)) return RangeResult.Refused("The high must be above the low.")
        if (!(S > 0) || !(Vv > 0) || !(dte > 0)) return RangeResult.Refused("Spot, volatility and sessions must be above zero.")

        // Sessions are divided by 365, so 5 sessions give T≈0.0137.
        val T = dte / 365

        val sigmaUp: Double; val sigmaDown: Double
        val volNote: String
        when (inp.vol) {
            VolMode.STRADDLE -> {
                val sd = Vv * STRADDLE_TO_SD
                // Converts a points SD to an annualised fraction. With S=5000, straddle 100 and 5
                // sessions, sd=125.33, sqrt(T)≈0.117 and sigma≈0.214, shown as a VIX of about
                // 21.4.
                sigmaUp = sd / S / sqrt(T); sigmaDown = sigmaUp
                volNote = "Straddle ${n0(Vv)} × 1.25 → 1 SD ${n0(sd)} pts. That implies a VIX of about ${toFixed(100 * sigmaUp, 1)}."
            }
            VolMode.VIX -> {
                sigmaUp = Vv / 100; sigmaDown = sigmaUp
                val sd = S * sigmaUp * sqrt(T)
                volNote = "VIX ${jsString(Vv)} over ${jsString(dte)} sessions → 1 SD ${n0(sd)} pts. Equivalent ATM straddle ≈ ${n0(sd / STRADDLE_TO_SD)}."
            }
            VolMode.CHAIN -> {
                val pIV = jsParseFloat(inp.putIv)
                // The put IV is parsed leniently. Blank, zero, negative and NaN values are
                // refused.
                if (inp.putIv.trim().isEmpty() || !(pIV > 0)) {
                    return RangeResult.Refused("Enter the put-side IV as well, then press Calculate.")
                }
                sigmaUp = Vv / 100; sigmaDown = pIV / 100
                val skewPts = pIV - Vv
                val skewNote = if (skewPts > 0.05)
                    "Skew of ${toFixed(skewPts, 2)} points — the market is pricing falls as faster than rises, so the support levels sit further out than a single VIX would put them."
                else "No meaningful skew, so both sides price alike."
                volNote = "Call side ${jsString(Vv)}% up, put side ${jsString(pIV)}% down. $skewNote"
            }
        }
        val driftPct = jsParseFloat(inp.drift)
        // Drift is a yearly percentage. NaN, 0 and -0 all become 0.
        val mu = (if (driftPct.isNaN() || driftPct == 0.0) 0.0 else driftPct) / 100

        val sigmaH = sigmaUp * S * sqrt(T)
        val sigmaL = sigmaDown * S * sqrt(T)

        // ── Levels: prior period + pivots + fib + round numbers ──
        val rng = H - L
        val pivot = (H + L + C) / 3
        val isWeekly = inp.period == Period.WEEK
        val prior = if (isWeekly) "last week's" else "last month's"
        val levels = mutableListOf<Pair<String, Double>>()
        levels += "$prior high" to H
        levels += "$prior low" to L
        levels += "mid of $prior range" to (H + L) / 2
        levels += "pivot" to pivot
        levels += "pivot R1" to (2 * pivot - L)
        levels += "pivot R2" to (pivot + rng)
        levels += "pivot R3" to (H + 2 * (pivot - L))
        levels += "pivot S1" to (2 * pivot - H)
        levels += "pivot S2" to (pivot - rng)
        levels += "pivot S3" to (L - 2 * (H - pivot))
        for (f in doubleArrayOf(0.236, 0.382, 0.5, 0.618, 0.786)) levels += "Fib retracement" to (H - f * rng)
        for (f in doubleArrayOf(1.272, 1.618)) {
            levels += "Fib extension up" to (L + f * rng)
            levels += "Fib extension down" to (H - f * rng)
        }
        val roundStep = if (isWeekly) 100.0 else 500.0
        // The start is floored to a multiple of the step, so the first round number can fall below
        // spot − 2.6·sigmaL.
        var rnd = floor((S - 2.6 * sigmaL) / roundStep) * roundStep
        while (rnd <= S + 2.6 * sigmaH) { levels += "round number" to rnd; rnd += roundStep }

        // ── Confluence: cluster neighbouring levels within max(20, 0.09 × mean SD) ──
        val tolerance = maxOf(20.0, 0.09 * ((sigmaH + sigmaL) / 2))
        val sorted = levels.sortedBy { it.second }
        val zones = mutableListOf<Zone>()
        run {
            var i = 0
            while (i < sorted.size) {
                val grp = mutableListOf(sorted[i])
                // Chaining compares each level with the last one grouped, not the first, so a zone
                // can span more than the tolerance. With tolerance 20, levels 100, 115 and 130
                // form one zone at 115 with 3 parts.
                while (i + 1 < sorted.size && sorted[i + 1].second - grp.last().second <= tolerance) grp += sorted[++i]
                val px = grp.sumOf { it.second } / grp.size
                zones += Zone(px, grp.size)
                i++
            }
        }
        // Range edges: where the touch probability drops to 25% on each side.
        val hiEdge = S + solveEdge(S, T, sigmaUp, mu, 1, 0.25, sigmaH)
        val loEdge = S - solveEdge(S, T, sigmaDown, mu, -1, 0.25, sigmaL)
        // A zone exactly at spot is counted as support, never resistance.
        val resist = zones.filter { it.px > S && it.px < hiEdge }.sortedBy { it.px }
        val resistOut = zones.filter { it.px >= hiEdge }.sortedBy { it.px }
        val support = zones.filter { it.px <= S && it.px > loEdge }.sortedByDescending { it.px }
        val supportOut = zones.filter { it.px <= loEdge }.sortedByDescending { it.px }

        // Four slots inside the edge (padded with blanks) plus the first zone beyond it.
        val res4 = resist.take(4) + List(max(0, 4 - resist.size)) { null } + listOf(resistOut.firstOrNull())
        val sup4 = support.take(4) + List(max(0, 4 - support.size)) { null } + listOf(supportOut.firstOrNull())
        val coreNote = (if (minOf(resist.size, support.size) < 4)
            " Empty slots mean no confluence sits there — a gap, not a missing calculation." else "")

        // Builds one table cell; a missing zone renders as a blank slot.
        fun cell(z: Zone?, label: String, edge: Boolean): LevelCell {
            if (z == null) {
                return LevelCell(CellKind.BLANK, label, "—", "no confluence", 0)
            }
            return LevelCell(
                if (edge) CellKind.EDGE else CellKind.ZONE,
                label,
                n0(z.px),
                "${toFixed(touchProb(S, z.px, T, if (z.px >= S) sigmaUp else sigmaDown, mu) * 100, 0)}% touch",
                z.parts,
            )
        }
        val levelsUp = res4.mapIndexed { i, z -> cell(z, "R${i + 1}", i == 4) }
        val levelsDown = sup4.mapIndexed { i, z -> cell(z, "S${i + 1}", i == 4) }

        return RangeResult.Levels(
            band68 = n0(S - sigmaL) + " — " + n0(S + sigmaH),
            band95 = n0(S - 2 * sigmaL) + " — " + n0(S + 2 * sigmaH) + "  (95% of the time)",
            sdLine = if (abs(sigmaH - sigmaL) < 1)
                "68% of the time · one standard deviation is ${n0(sigmaH)} points"
            else "68% of the time · one SD is ${n0(sigmaH)} up, ${n0(sigmaL)} down",
            volHint = volNote,
            spot = n0(S),
            resistance = levelsUp,
            support = levelsDown,
            note = "R1–R4 and S1–S4 are 25% or likelier. R5 and S5 sit beyond the 25% line — reachable, but a stretch.$coreNote",
        )
    }

    // ── JS semantics ──
    // Number(x) — returns NaN where JS would (parseInt-style leniency would be wrong here).
    fun jsNumber(text: String): Double {
        val t = text.trim()
        if (t.isEmpty()) return 0.0 // Number('') === 0
        val d = t.toDoubleOrNull() ?: return Double.NaN
        // Kotlin accepts literal forms ("1d", "1f") that JS rejects → NaN.
        return if (t.endsWith("d", true) || t.endsWith("f", true)) Double.NaN else d
    }
    // parseFloat(String(x)) — leading-numeric prefix parse; NaN when none.
    fun jsParseFloat(text: String): Double {
        // Only the leading numeric prefix is read, so "12.5%" gives 12.5.
        val m = Regex("^\\s*[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?").find(text) ?: return Double.NaN
        return m.value.trim().toDouble()
    }
    // Number-to-string per JS; integral values render without a decimal point.
    fun jsString(v: Double): String =
        if (v == floor(v) && abs(v) < 1e21) BigDecimal(v).toPlainString()
        else BigDecimal(v.toString()).stripTrailingZeros().toPlainString()
    /**
     * BigDecimal(v) uses the exact binary value, so 1.005 to 2 digits gives "1.00".
     */
    fun toFixed(v: Double, digits: Int): String =
        BigDecimal(v).setScale(digits, RoundingMode.HALF_UP).toPlainString()
    // Rounds half toward +∞, then groups digits as the last three and pairs before them.
    fun n0(v: Double): String {
        // Ties round toward +∞, so -2.5 becomes -2 and 2.5 becomes 3.
        val r = floor(v + 0.5).toLong()
        val neg = r < 0; val s = abs(r).toString()
        val grouped = if (s.length > 3)
            // 1234567 becomes "12,34,567".
            s.dropLast(3).reversed().chunked(2).joinToString(",").reversed() + "," + s.takeLast(3) else s
        return if (neg) "-$grouped" else grouped
    }
}
