package app.streame.tv

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): plays the host's part. It starts the stub server, launches
 * MainActivity pointed at it, lets the first screen settle, prints its texts and saves a
 * screenshot to target/start-screen.png. Not a test: surefire runs it only when asked by name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun start() {
        launch()
        waitFor("Sign in")
        // Lets pending recomposition and drawing finish so the screenshot matches the printed
        // texts.
        compose.waitForIdle()
        println("Streame TV started against $baseUrl; the first screen shows:")
        screenTexts().forEach { println("  $it") }
        // The Android view hosting the compose root; drawing it captures the whole first screen.
        val view = (compose.onRoot().fetchSemanticsNode().root as ViewRootForTest).view
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        // PNG is lossless, so Android ignores the quality value of 100.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }
}
