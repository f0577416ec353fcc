/*
 * Starts the Compose UI once Access holds the application context, and passes RangeApp a count
 * that rises on every resume.
 */
package com.ixvonex.rangecalculator

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.mutableStateOf
import com.ixvonex.rangecalculator.ui.SstaTheme

class MainActivity : ComponentActivity() {

    /** Bumped every time the activity resumes. */
    private val resumed = mutableStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Must run before setContent: Access.prefs is lazy, so a read before init would stay null.
        Access.init(applicationContext)
        setContent {
            SstaTheme { RangeApp(this@MainActivity, resumed.value) }
        }
    }

    override fun onResume() {
        super.onResume()
        resumed.value = resumed.value + 1
    }
}
