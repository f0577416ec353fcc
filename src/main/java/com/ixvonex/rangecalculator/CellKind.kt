package com.ixvonex.rangecalculator

// ---------- Cell classification ----------
enum class CellKind { ZONE, EDGE, BLANK }
