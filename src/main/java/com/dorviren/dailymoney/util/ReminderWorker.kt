/*
 * Runs as a daily WorkManager job that posts local notifications for debts due soon and for
 * budgets close to their limit. It reads the settings table as key/value pairs and stops with
 * success when both toggles are off or when API 33+ lacks notification permission. Otherwise it
 * posts each alert on one channel, with IDs counting up from 200. Any exception makes WorkManager
 * retry. The companion's schedule registers the job under a unique name.
 */
package com.dorviren.dailymoney.util

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.dorviren.dailymoney.data.MoneyDatabase
import com.dorviren.dailymoney.domain.FinanceStats
import java.time.LocalDate
import java.util.concurrent.TimeUnit

class ReminderWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result = try {
        val dao = MoneyDatabase.get(applicationContext).dao()
        // If a key appears twice, associate keeps the last value.
        val settings = dao.allSettings().associate { it.key to it.value }
        // Only the exact string "true" enables a toggle; a missing or different value leaves it
        // off.
        val debtReminders = settings["notifications"] == "true"
        val budgetAlerts = settings["budgetAlerts"] == "true"
        if (!debtReminders && !budgetAlerts) return Result.success()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return Result.success()

        val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "money_reminders"
        // The channel is created on every run; creating one that already exists with the same ID
        // does not add a second one.
        manager.createNotificationChannel(NotificationChannel(channelId, "Finance reminders", NotificationManager.IMPORTANCE_DEFAULT))
        val today = LocalDate.now()
        // The window has no lower bound, so overdue debts are included too, up to the end of the
        // day three days ahead (run on the 10th, a debt due any time on the 13th still qualifies).
        val endExclusive = FinanceStats.day(today.plusDays(3)).endExclusive
        // The IDs restart at 200 on each run, so a new run's alerts replace the previous run's
        // alerts that share the same IDs rather than piling up.
        var notificationId = 200

        if (debtReminders) {
        dao.allDebts().forEach { debt ->
            val remaining = FinanceStats.debtRemaining(debt, dao.allRepayments())
            // Debts that are fully repaid or have no due date never trigger a notification.
            if (remaining > 0L && debt.dueAt != null && debt.dueAt < endExclusive) {
                val notification = NotificationCompat.Builder(applicationContext, channelId)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle("အကြွေးသတိပေးချက်")
                    .setContentText("${debt.person} — $remaining ကျပ် ကျန်ရှိနေသည်")
                    .setAutoCancel(true)
                    .build()
                manager.notify(notificationId++, notification)
            }
        }
        }
        if (budgetAlerts) {
            // The billing day is limited to 1 to 28, so "31" becomes 28 and a missing or
            // non-numeric value becomes 1.
            val cycleDay = settings["budgetDay"]?.toIntOrNull()?.coerceIn(1, 28) ?: 1
            val (monthKey, cycleRange) = FinanceStats.budgetCycle(today, cycleDay)
            val entries = dao.allEntries()
            dao.allBudgets().filter { it.monthKey == monthKey }.forEach { budget ->
                val spent = FinanceStats.spending(entries, cycleRange, budget.categoryId)
                // An alert fires at 80% of the limit, for example once spending reaches 80,000
                // against a 100,000 limit.
                if (spent >= budget.limitAmount * 0.8) {
                    val notification = NotificationCompat.Builder(applicationContext, channelId)
                        .setSmallIcon(android.R.drawable.ic_dialog_info)
                        .setContentTitle("အသုံးစရိတ် Budget သတိပေးချက်")
                        .setContentText("Budget 80% ပြည့်/ကျော်: $spent / ${budget.limitAmount} ကျပ်")
                        .setAutoCancel(true)
                        .build()
                    // The budget alerts continue the same counter used for the debt alerts, so the
                    // two kinds never reuse each other's IDs within one run.
                    manager.notify(notificationId++, notification)
                }
            }
        }
        Result.success()
    } catch (e: Exception) {
        // Failures such as database errors are reported as retry, so WorkManager runs the job
        // again with backoff instead of dropping it.
        Result.retry()
    }

    companion object {
        fun schedule(context: Context) {
            val request = PeriodicWorkRequestBuilder<ReminderWorker>(1, TimeUnit.DAYS).build()
            // KEEP leaves an already-enqueued job in place, so calling schedule repeatedly does
            // not reset the daily period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "dailyMoneyReminders",
                ExistingPeriodicWorkPolicy.KEEP,
                request
            )
        }
    }
}
