/*
 * Checks a cold start end to end: the application has enqueued one periodic work item under the
 * reminder's unique name, the activity reaches home, and its view model already holds the seeded
 * rows. It then prints every text on the first screen and saves a PNG of the window.
 */
package com.dorviren.dailymoney

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The start: MoneyApp schedules the reminder, MainActivity shows the seeded Home screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startShowsSeededHome() {
        val app = ApplicationProvider.getApplicationContext<MoneyApp>()
        // get() blocks on the future; a unique name nothing was enqueued under gives an empty
        // list, and the size check fails.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("dailyMoneyReminders").get()
        assertEquals(1, work.size)
        assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
        assertTrue(work.single().periodicityInfo != null)
        rule.waitUntil(10_000) { rule.onAllNodesWithText("စုစုပေါင်း လက်ကျန်ငွေ").fetchSemanticsNodes().isNotEmpty() }
        val model = androidx.lifecycle.ViewModelProvider(rule.activity)[com.dorviren.dailymoney.data.MoneyViewModel::class.java]
        // Matches what seed writes: account-0 to account-4, and 6 income plus 10 expense
        // categories.
        assertEquals(5, model.snapshot.value.accounts.size)
        assertEquals(16, model.snapshot.value.categories.size)
        // What the first screen shows, printed for the README's start command, with a screenshot.
        val texts = mutableListOf<String>()
        // The unmerged tree yields texts inside merged nodes such as buttons one by one, parents
        // before children.
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.children.forEach(::walk)
        }
        walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println(texts.joinToString("\n", "--- first screen ---\n"))
        assertTrue("Example Works Daily Money" in texts)
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, whose target folder must already exist
        // for the stream to open.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
