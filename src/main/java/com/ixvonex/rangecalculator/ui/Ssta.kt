package com.ixvonex.rangecalculator.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.GenericFontFamily

/**
 * SSTA dark palette with one yellow accent.
 */
object Ssta {
    // Surfaces
    val bg = Color(0xFF0B0F0D)
    val bar = Color(0xFF101613)
    val barLine = Color(0xFF1F2924)
    val card = Color(0xFF141B17)
    val line = Color(0xFF25302A)
    val field = Color(0xFF0A0E0C)       // input
    val fieldLine = Color(0xFF2C3A32)
    val ink = Color(0xFFEEF3F0)
    val soft = Color(0xFFC9D4CE)
    val muted = Color(0xFF8FA098)
    val faint = Color(0xFF5D6B64)
    val dead = Color(0xFF39463F)
    val yellow = Color(0xFFF7C948)     // the one accent
    val yellowDim = Color(0xFFA98A2F)
    val yellowTint = Color(0xFF3B3314)
    val onYellow = Color(0xFF1A1206)   // text on yellow
    val resText = Color(0xFFF0918A)    // resistance status
    /**
     * Red's RGB at alpha 0x26 (38/255, about 15%), so the card shows through behind resistance
     * text.
     */
    val resBg = Color(0x26E0645A)
    val supText = Color(0xFF7FD9A8)    // support status
    /**
     * Uses the same 0x26 alpha as resBg, applied to a green, behind support text.
     */
    val supBg = Color(0x2635B06F)
    val red = Color(0xFFE0645A)
    val panel2 = Color(0xFF1A231E)     // raised panel, a step above card
    val yellowLine = Color(0x73F7C948) // yellow border at about 45%

    val mono: GenericFontFamily = FontFamily.Monospace
}
