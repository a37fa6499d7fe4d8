/*
 * Merges the repository's eight table flows into one Snapshot StateFlow and runs every write
 * through a single-flight executor. Five tables are packed into First and three into a Triple, and
 * those two are combined into the Snapshot. Until the first emission, the all-empty snapshot is
 * shown. Upstream collection stops five seconds after the last subscriber leaves. execute sets
 * busy before launching and clears it in finally, so calls made during a write are dropped.
 * Failures stay in message until dismiss clears it.
 */
package com.dorviren.dailymoney.data

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * 把所有表用 combine 合并为一个不可变 Snapshot Flow，界面状态集中到一处，
 * 所有修改都走这里的 execute()，保证"同一时间只有一次写入"
 * 并把错误转成可读文案显示出来（绝不静默吞掉）。
 */
class MoneyViewModel(application: Application) : AndroidViewModel(application) {

    val repo = MoneyRepository(MoneyDatabase.get(application), application)

    /**
     * Carries the five inner-combine values to the outer combine; it is private because only the
     * snapshot builder reads it.
     */
    private data class First(
        val a: List<Account>,
        val c: List<Category>,
        val e: List<LedgerEntry>,
        val d: List<Debt>,
        val r: List<DebtRepayment>,
    )

    /** 所有表合并成一份可直接渲染的快照 Flow（必须声明在 repo 之后，按初始化顺序）。 */
    val snapshot: StateFlow<Snapshot> = combine(
        combine(repo.accounts, repo.categories, repo.entries, repo.debts, repo.repayments) { a, c, e, d, r ->
            First(a, c, e, d, r)
        },
        combine(repo.budgets, repo.goals, repo.settings) { b, g, s ->
            Triple(b, g, s)
        },
    ) { first, rest ->
        Snapshot(
            accounts = first.a,
            categories = first.c,
            entries = first.e,
            debts = first.d,
            repayments = first.r,
            budgets = rest.first,
            goals = rest.second,
            settings = rest.third,
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = Snapshot(
            emptyList(), emptyList(), emptyList(), emptyList(),
            emptyList(), emptyList(), emptyList(), emptyList(),
        ),
    )

    /** 最近一次失败操作的异常文案；空字符串表示没有要展示的消息。 */
    private val _message = MutableStateFlow("")
    val message: StateFlow<String> = _message.asStateFlow()

    /** 写入进行中标记，用来在按钮上显示 loading、防重复提交 */
    val busy = MutableStateFlow(false)

    fun dismiss() {
        _message.value = ""
    }

    /**
     * 执行一段写入动作。
     * - 同一时间只允许一次；忙时直接忽略新提交。
     * - 成功后调用 [onSuccess]（可为空）；失败时把异常文案写入 [message]。
     */
    fun execute(
        block: suspend MoneyRepository.() -> Unit,
        onSuccess: (() -> Unit)? = null,
    ) {
        // busy is set before launch, so any call while a block is still running returns here
        // without queuing.
        if (busy.value) return
        busy.value = true
        viewModelScope.launch {
            try {
                repo.block()
                // Runs only if the block completed; an exception thrown by onSuccess is caught
                // below like a write failure.
                onSuccess?.invoke()
            } catch (e: Exception) {
                // A null exception message falls back to fixed text, so a failure never leaves the
                // empty string that means no message.
                _message.value = e.message ?: "Operation failed"
            } finally {
                busy.value = false
            }
        }
    }

    /**
     * Seeding does not set busy, so execute calls can run while seeding is still in progress.
     */
    init {
        // 首次启动：写入初始数据，失败时把错误文案交给界面
        viewModelScope.launch {
            try {
                repo.seed()
            } catch (e: Exception) {
                _message.value = e.message ?: "Database error"
            }
        }
    }
}
