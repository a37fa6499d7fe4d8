/*
 * Returned from a DisposableEffect, it removes the observer from the owner's lifecycle when the
 * effect is disposed; with a null owner, dispose does nothing.
 */
package com.dorviren.dailymoney

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** A small DisposableEffectResult that detaches a [LifecycleEventObserver] from its [LifecycleOwner]. */
class ObserverDisposable(
    private val owner: LifecycleOwner?,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        owner?.lifecycle?.removeObserver(observer)
    }
}
