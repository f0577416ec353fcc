package com.ixvonex.rangecalculator

/**
 * Snapshot of the user’s inputs for one study.
 */
data class RangeInputs(
    val period: Period,
    val vol: VolMode,
    val high: String,
    val low: String,
    val close: String,
    val spot: String,
    val sessions: String,
    val drift: String,
    val volValue: String,
    val putIv: String
)
