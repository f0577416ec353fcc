package com.ixvonex.rangecalculator

/** How the expected move is derived. */
enum class VolMode { VIX, STRADDLE, CHAIN }
