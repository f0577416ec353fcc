package com.ixvonex.rangecalculator

/**
 * Output of a range calculation: either display-ready levels or a refusal message.
 */
sealed class RangeResult {
    /**
     * Levels holds display-ready strings, so callers render them without formatting numbers again.
     */
    data class Levels(
        val band68: String,
        val band95: String,
        val sdLine: String,
        val volHint: String,
        val spot: String,
        val resistance: List<LevelCell>,
        val support: List<LevelCell>,
        val note: String
    ) : RangeResult()

    data class Refused(val message: String) : RangeResult()
}
