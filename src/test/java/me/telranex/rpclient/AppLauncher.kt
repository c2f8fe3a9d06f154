package me.telranex.rpclient

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command, `mvn -q test -Dtest=AppLauncher`: launches the app as a phone launcher does,
 * writes `launch-<Activity>.png` into `-Dscreenshots.dir` and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppLauncher {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun launch() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val intent = checkNotNull(context.packageManager.getLaunchIntentForPackage(context.packageName)) { "no launcher activity" }
        ActivityScenario.launch<Activity>(intent).use { scenario ->
            val waitMs = System.getProperty("launcher.wait.ms", "1000").toLong()
            repeat((waitMs / 16).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val file = File(System.getProperty("screenshots.dir", "target/screenshots"), "launch-${activity.javaClass.simpleName}.png")
                file.parentFile.mkdirs()
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Launched ${activity.javaClass.name}, screenshot ${file.absolutePath}")
                println("Texts on screen:")
                texts(view).forEach { println("  $it") }
            }
        }
    }

    private fun texts(view: View): List<String> = when (view) {
        is ViewRootForTest -> view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false).flatMap { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
        }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
