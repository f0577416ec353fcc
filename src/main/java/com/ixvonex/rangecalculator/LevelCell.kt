/*
 * Holds one grid cell's kind, labels and method count.
 */
package com.ixvonex.rangecalculator

data class LevelCell(
    val kind: CellKind,
    val tag: String,
    val price: String,
    val touch: String,
    val methods: Int
) {
    /**
     * For example, methods 2 gives ●●○, and 5 caps at ●●●.
     */
    val dots: String get() = when (kind) {
        CellKind.BLANK  -> ""
        else            -> "●".repeat(minOf(methods, 3)) + "○".repeat(maxOf(0, 3 - minOf(methods, 3)))
    }
}
