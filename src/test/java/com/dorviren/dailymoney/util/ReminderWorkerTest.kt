/*
 * Runs ReminderWorker under Robolectric on a reset database and checks which notifications it
 * posts. Each test seeds data through dueDebtAndFullBudget with chosen "notifications" and
 * "budgetAlerts" settings. It then calls runWorker, which grants the notification permission, runs
 * doWork and returns what the shadow NotificationManager recorded.
 */
package com.dorviren.dailymoney.util

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.dorviren.dailymoney.data.Budget
import com.dorviren.dailymoney.data.Debt
import com.dorviren.dailymoney.data.LedgerEntry
import com.dorviren.dailymoney.data.MoneyDatabase
import com.dorviren.dailymoney.data.MoneyRepository
import com.dorviren.dailymoney.data.create
import com.dorviren.dailymoney.data.createDebt
import com.dorviren.dailymoney.data.putBudget
import com.dorviren.dailymoney.data.uid
import com.dorviren.dailymoney.domain.FinanceStats
import com.dorviren.dailymoney.resetMoneyDatabase
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReminderWorkerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Lazy so that MoneyDatabase.get first runs inside a test, after freshDatabase has reset the
     * database.
     */
    private val repo by lazy { MoneyRepository(MoneyDatabase.get(app), app) }

    @Before fun freshDatabase() = resetMoneyDatabase()

    private fun runWorker(): List<Notification> {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // doWork is a suspend function, so runBlocking waits for it; any result other than success
        // fails the test on the next line.
        val result = runBlocking { TestListenableWorkerBuilder<ReminderWorker>(app).build().doWork() }
        assertEquals(ListenableWorker.Result.success(), result)
        return shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
    }

    /**
     * A missing text extra yields the string "null" rather than throwing, so the mismatch shows up
     * in the assertion.
     */
    private fun text(n: Notification) = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    private fun dueDebtAndFullBudget(notifications: String, budgetAlerts: String) = runBlocking {
        repo.seed(); repo.set("notifications", notifications); repo.set("budgetAlerts", budgetAlerts)
        // day is 24 × 60 × 60 × 1000 milliseconds.
        val now = System.currentTimeMillis(); val day = 86_400_000L
        repo.createDebt(Debt("d1", "Aung", "RECEIVABLE", 50_000, now - day, now + 2 * day), uid(), "account-0")
        // Due in nine days, d2 does not appear among the notifications that
        // postsDueDebtAndBudgetAlert expects.
        repo.createDebt(Debt("d2", "Later", "PAYABLE", 10_000, now - day, now + 9 * day), uid(), "account-0")
        repo.putBudget(Budget("expense-0", FinanceStats.budgetCycle(LocalDate.now(), 1).first, 100_000))
        // 80000 spent against the 100000 budget is 80%, the figure in the expected alert text.
        repo.create(LedgerEntry(uid(), uid(), "EXPENSE", 80_000, "account-1", categoryId = "expense-0", occurredAt = now))
    }

    @Test fun postsDueDebtAndBudgetAlert() {
        dueDebtAndFullBudget("true", "true")
        // List equality depends on order, so the debt reminder must be posted before the budget
        // alert.
        assertEquals(listOf("Aung — 50000 ကျပ် ကျန်ရှိနေသည်", "Budget 80% ပြည့်/ကျော်: 80000 / 100000 ကျပ်"), runWorker().map(::text))
    }

    @Test fun bothSwitchesOffPostNothing() {
        dueDebtAndFullBudget("false", "false")
        // runWorker still asserts a success result even though nothing is posted.
        assertEquals(0, runWorker().size)
    }
}
