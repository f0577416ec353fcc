/*
 * Checks RangeMath against fixed numbers. It covers the normal-curve and touch-probability pieces,
 * the edge solver, the bands and zones for each volatility mode, the refusals, and the helpers
 * that copy JavaScript's number parsing and formatting. Each full case starts from inputs(), which
 * fixes high 24,500, low 23,900, spot 24,400 and the close, and fills sessions and drift by
 * period.
 */
package com.ixvonex.rangecalculator

import com.ixvonex.rangecalculator.RangeMath.calculate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RangeMathTest {
    /**
     * WEEK gets 5 sessions and no drift; any other period gets 18 sessions and a drift of 11.
     */
    private fun inputs(period: Period, vol: VolMode, volValue: String, putIv: String = "", high: String = "24500", low: String = "23900", spot: String = "24400") =
        RangeInputs(period, vol, high, low, "24350", spot, if (period == Period.WEEK) "5" else "18", if (period == Period.WEEK) "0" else "11", volValue, putIv)

    /**
     * The casts act as assertions: a result of the other kind throws and fails the test.
     */
    private fun levels(inp: RangeInputs) = calculate(inp) as RangeResult.Levels
    private fun refusal(inp: RangeInputs) = (calculate(inp) as RangeResult.Refused).message

    @Test fun ncdfFollowsTheNormalCurveOnBothBranchesAndPastTheCutoff() {
        assertEquals(0.5, RangeMath.ncdf(0.0), 1e-15)
        assertEquals(0.9750021048517795, RangeMath.ncdf(1.96), 1e-12)
        assertEquals(0.15865525393145702, RangeMath.ncdf(-1.0), 1e-12)
        assertEquals(6.22096e-16, RangeMath.ncdf(-8.0), 1e-20)   // continued-fraction tail
        // Far out in either tail the value is exactly 1 or 0, not merely close to it.
        assertEquals(1.0, RangeMath.ncdf(40.0), 0.0)
        assertEquals(0.0, RangeMath.ncdf(-40.0), 0.0)
    }

    @Test fun touchProbOnEachSideAtSpotWithoutTimeAndCapped() {
        assertEquals(0.12563845204661472, RangeMath.touchProb(100.0, 110.0, 0.1, 0.2, 0.0), 1e-12)
        assertEquals(0.1008777550505223, RangeMath.touchProb(100.0, 90.0, 0.1, 0.2, 0.0), 1e-12)
        // A level at spot counts as touched, and a third argument of zero gives no touch at all.
        assertEquals(1.0, RangeMath.touchProb(100.0, 100.0, 0.1, 0.2, 0.0), 0.0)
        assertEquals(0.0, RangeMath.touchProb(100.0, 110.0, 0.0, 0.2, 0.0), 0.0)
        assertEquals(1.0, RangeMath.touchProb(100.0, 100.5, 1.0, 0.01, 5.0), 0.0)
    }

    @Test fun solveEdgeFindsTheTargetOrStopsAtSixSd() {
        val up = RangeMath.solveEdge(100.0, 0.1, 0.2, 0.0, 1, 0.25, 6.32)
        // solveEdge returns a distance from spot; feeding it back into touchProb gives the 0.25
        // target within 1e-9.
        assertEquals(0.25, RangeMath.touchProb(100.0, 100 + up, 0.1, 0.2, 0.0), 1e-9)
        val down = RangeMath.solveEdge(100.0, 0.1, 0.2, 0.0, -1, 0.25, 6.32)
        assertEquals(0.25, RangeMath.touchProb(100.0, 100 - down, 0.1, 0.2, 0.0), 1e-9)
        assertTrue(down < up)
        // A target of 0 is never met, so the search stops at six times the last argument.
        assertEquals(6 * 6.32, RangeMath.solveEdge(100.0, 0.1, 0.2, 0.0, 1, 0.0, 6.32), 1e-9)
    }

    @Test fun eachVolatilityModeSetsTheBands() {
        val vix = levels(inputs(Period.WEEK, VolMode.VIX, "14"))
        // Worked example: VIX 14 over 5 sessions gives 1 SD of 400 points, so the 68% band is spot
        // 24,400 ± 400.
        assertEquals("24,000 — 24,800", vix.band68)
        assertEquals("68% of the time · one standard deviation is 400 points", vix.sdLine)
        assertEquals("VIX 14 over 5 sessions → 1 SD 400 pts. Equivalent ATM straddle ≈ 319.", vix.volHint)

        val straddle = levels(inputs(Period.MONTH, VolMode.STRADDLE, "240"))
        // Here the band is spot 24,400 ± 301.
        assertEquals("24,099 — 24,701", straddle.band68)
        assertEquals("Straddle 240 × 1.25 → 1 SD 301 pts. That implies a VIX of about 5.6.", straddle.volHint)

        val chain = levels(inputs(Period.MONTH, VolMode.CHAIN, "11", "11.7"))
        // The 95% band is two SDs on each side: 24,400 − 2 × 634 = 23,132 and 24,400 + 2 × 596 =
        // 25,592. The skew is 11.7 − 11 = 0.70.
        assertEquals("23,132 — 25,592  (95% of the time)", chain.band95)
        assertEquals("68% of the time · one SD is 596 up, 634 down", chain.sdLine)
        assertTrue(chain.volHint, chain.volHint.startsWith("Call side 11% up, put side 11.7% down. Skew of 0.70 points"))
        assertTrue(levels(inputs(Period.MONTH, VolMode.CHAIN, "11", "11")).volHint.endsWith("No meaningful skew, so both sides price alike."))
    }

    @Test fun confluenceZonesFillFourSlotsAndAnEdgeOnEachSide() {
        val vix = levels(inputs(Period.WEEK, VolMode.VIX, "14"))
        // Resistance fills four slots and an edge, in rising price; support runs downward from
        // spot to its edge.
        assertEquals(listOf("24,500", "24,600", "24,663", "24,700", "24,874"), vix.resistance.map { it.price })
        assertEquals(listOf("24,400", "24,358", "24,274", "24,200", "23,900"), vix.support.map { it.price })
        assertEquals(CellKind.EDGE, vix.resistance[4].kind)
        assertEquals("●●●", vix.resistance[4].dots)        // three levels chained into one zone
        assertEquals("100% touch", vix.support[0].touch)   // a zone at spot counts as support
        assertTrue(!vix.note.contains("Empty slots"))

        // Fewer than four zones inside the edge leave blank slots and say so.
        val straddle = levels(inputs(Period.MONTH, VolMode.STRADDLE, "240"))
        // A blank slot has a dash for its price, "no confluence" in place of a touch figure, and
        // zero in its last field.
        assertEquals(LevelCell(CellKind.BLANK, "R4", "—", "no confluence", 0), straddle.resistance[3])
        assertEquals(CellKind.BLANK, straddle.support[3].kind)
        assertTrue(straddle.note.endsWith("a gap, not a missing calculation."))
    }

    @Test fun refusals() {
        assertEquals("Fill in every box, then press Calculate.", refusal(inputs(Period.WEEK, VolMode.VIX, " ")))
        // A high equal to the low is refused just like a high below it, and an unreadable high
        // gives the same message.
        assertEquals("The high must be above the low.", refusal(inputs(Period.WEEK, VolMode.VIX, "14", high = "23900")))
        assertEquals("The high must be above the low.", refusal(inputs(Period.WEEK, VolMode.VIX, "14", high = "abc")))
        assertEquals("Spot, volatility and sessions must be above zero.", refusal(inputs(Period.WEEK, VolMode.VIX, "14", spot = "-1")))
        // The comma makes "1,200" unreadable, so it ends in the above-zero refusal.
        assertEquals("Spot, volatility and sessions must be above zero.", refusal(inputs(Period.WEEK, VolMode.STRADDLE, "1,200")))
        // In CHAIN mode a put IV of "0" is refused the same way as an empty one.
        assertEquals("Enter the put-side IV as well, then press Calculate.", refusal(inputs(Period.WEEK, VolMode.CHAIN, "11", "0")))
        assertEquals("Enter the put-side IV as well, then press Calculate.", refusal(inputs(Period.WEEK, VolMode.CHAIN, "11", "")))
    }

    @Test fun javaScriptNumberRules() {
        // Indian grouping: the last three digits, then pairs.
        assertEquals("12,34,567", RangeMath.n0(1234567.0))
        assertEquals("-1,234", RangeMath.n0(-1234.0))
        // Halves round toward positive infinity, as in JavaScript's Math.round: 2.5 gives 3, and
        // -2.5 gives -2.
        assertEquals("3", RangeMath.n0(2.5))
        assertEquals("-2", RangeMath.n0(-2.5))
        assertEquals(0.0, RangeMath.jsNumber(""), 0.0)
        // As with JavaScript's Number(), spaces around a number are trimmed, and any trailing
        // letters, even "d", give NaN.
        assertEquals(12.5, RangeMath.jsNumber(" 12.5 "), 0.0)
        assertTrue(RangeMath.jsNumber("1d").isNaN())
        assertTrue(RangeMath.jsNumber("12abc").isNaN())
        // parseFloat instead reads the longest leading number, exponent included, and ignores the
        // rest.
        assertEquals(12.5, RangeMath.jsParseFloat("12.5%"), 0.0)
        assertEquals(-300.0, RangeMath.jsParseFloat(" -3e2x"), 0.0)
        assertTrue(RangeMath.jsParseFloat("abc").isNaN())
        // The double nearest 1.005 lies a little under it, so two places give "1.00".
        assertEquals("1.00", RangeMath.toFixed(1.005, 2))
        // Whole values print without ".0".
        assertEquals("14", RangeMath.jsString(14.0))
        assertEquals("11.7", RangeMath.jsString(11.7))
    }
}
