package com.ixvonex.rangecalculator.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.GenericFontFamily

/**
 * SSTA dark palette with one yellow accent.
 */
object Ssta {
    // Surfaces
    val Bg = Color(0xFF0B0F0D)
    val Bar = Color(0xFF101613)
    val BarLine = Color(0xFF1F2924)
    val Card = Color(0xFF141B17)
    val Line = Color(0xFF25302A)
    val Field = Color(0xFF0A0E0C)       // input
    val FieldLine = Color(0xFF2C3A32)
    val Ink = Color(0xFFEEF3F0)
    val Soft = Color(0xFFC9D4CE)
    val Muted = Color(0xFF8FA098)
    val Faint = Color(0xFF5D6B64)
    val Dead = Color(0xFF39463F)
    val Yellow = Color(0xFFF7C948)     // the one accent
    val YellowDim = Color(0xFFA98A2F)
    val YellowTint = Color(0xFF3B3314)
    val OnYellow = Color(0xFF1A1206)   // text on yellow
    val ResText = Color(0xFFF0918A)    // resistance status
    /**
     * Red's RGB at alpha 0x26 (38/255, about 15%), so the card shows through behind resistance
     * text.
     */
    val ResBg = Color(0x26E0645A)
    val SupText = Color(0xFF7FD9A8)    // support status
    /**
     * Uses the same 0x26 alpha as ResBg, applied to a green, behind support text.
     */
    val SupBg = Color(0x2635B06F)
    val Red = Color(0xFFE0645A)

    val Mono: GenericFontFamily = FontFamily.Monospace
}
