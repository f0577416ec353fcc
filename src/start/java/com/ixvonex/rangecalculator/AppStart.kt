// The app's start. Its host here is Robolectric: this creates the real MainActivity (its real
// Access and the stand-ins in stubs/), lets it settle, prints the texts on the screen it shows and
// saves that screen as target/app-start.png. Run it with: mvn -B test -Dtest=AppStart
package com.ixvonex.rangecalculator

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Native graphics mode makes draw produce real pixels; the qualifiers fix width, height and
 * density, so every saved picture has the same size.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        // Waits until Compose is idle, so MainActivity's start-up effects have run before anything
        // is read.
        rule.waitForIdle()
        // The unmerged tree keeps texts inside merged nodes, such as button labels, as separate
        // nodes, so every text on the screen is printed.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.forEach { println(it.text) }
        rule.runOnUiThread {
            val v = rule.activity.window.decorView
            // The bitmap takes the decor view's own size, and the drawing runs on the UI thread.
            val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(bmp))
            // The path is relative to the working directory; PNG is lossless, so the quality value
            // has no effect.
            File("target/app-start.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
