/*
 * Wraps composable content in a Material 3 dark theme whose color roles all come from the Ssta
 * palette, with yellow as primary.
 */
package com.ixvonex.rangecalculator.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

@Composable
fun SstaTheme(content: @Composable () -> Unit) {
    // surfaceVariant reuses the card color, so variant surfaces look like cards and differ only in
    // muted text.
    val scheme = darkColorScheme(
        primary = Ssta.yellow, onPrimary = Ssta.onYellow,
        background = Ssta.bg, onBackground = Ssta.ink,
        surface = Ssta.card, onSurface = Ssta.ink,
        surfaceVariant = Ssta.card, onSurfaceVariant = Ssta.muted,
        error = Ssta.red, outline = Ssta.line
    )
    MaterialTheme(colorScheme = scheme, content = content)
}
