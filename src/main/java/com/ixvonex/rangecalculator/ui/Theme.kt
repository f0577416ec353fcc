package com.ixvonex.rangecalculator.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

@Composable
fun SstaTheme(content: @Composable () -> Unit) {
    // surfaceVariant reuses Card, so Material components on either surface role draw the same dark
    // color.
    val scheme = darkColorScheme(
        primary = Ssta.Yellow, onPrimary = Ssta.OnYellow,
        background = Ssta.Bg, onBackground = Ssta.Ink,
        surface = Ssta.Card, onSurface = Ssta.Ink,
        surfaceVariant = Ssta.Card, onSurfaceVariant = Ssta.Muted,
        error = Ssta.Red, outline = Ssta.Line
    )
    MaterialTheme(colorScheme = scheme, content = content)
}
