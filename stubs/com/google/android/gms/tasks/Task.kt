// Stand-in for Google Play services' Tasks API: a task is completed once through its
// TaskCompletionSource; listeners and continuations added before or after that run once it is done.
package com.google.android.gms.tasks

import java.util.concurrent.Executor

fun interface OnSuccessListener<T> { fun onSuccess(result: T) }
fun interface OnFailureListener { fun onFailure(e: Exception) }
fun interface OnCompleteListener<T> { fun onComplete(task: Task<T>) }
fun interface Continuation<T, R> { fun then(task: Task<T>): R }

class Task<T> internal constructor() {
    private var done = false
    private var value: T? = null
    private val waiting = ArrayList<() -> Unit>()

    var exception: Exception? = null
        private set
    val isComplete: Boolean get() = synchronized(this) { done }
    val isSuccessful: Boolean get() = synchronized(this) { done && exception == null }

    @Suppress("UNCHECKED_CAST")
    val result: T
        get() = synchronized(this) {
            check(done) { "Task is not yet complete" }
            exception?.let { throw RuntimeException(it) }
            value as T
        }

    internal fun complete(result: T?, error: Exception?) {
        val ready = synchronized(this) {
            check(!done) { "Task is already complete" }
            done = true
            value = result
            exception = error
            ArrayList(waiting).also { waiting.clear() }
        }
        ready.forEach { it() }
    }

    private fun whenDone(action: () -> Unit): Task<T> {
        synchronized(this) { if (!done) { waiting.add(action); return this } }
        action()
        return this
    }

    fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in T>): Task<T> =
        whenDone { executor.execute { if (isSuccessful) listener.onSuccess(result) } }

    /**
     * Here this, addOnCompleteListener and continueWith run their callback on the thread that
     * completes the task, or at once on the caller's thread if it is already done; Play services
     * runs callbacks added without an executor on the main thread.
     */
    fun addOnFailureListener(listener: OnFailureListener): Task<T> =
        whenDone { exception?.let(listener::onFailure) }

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> =
        whenDone { listener.onComplete(this) }

    fun <R> continueWith(continuation: Continuation<T, R>): Task<R> {
        val next = TaskCompletionSource<R>()
        whenDone {
            try {
                next.setResult(continuation.then(this))
            } catch (e: Exception) {
                next.setException(e)
            }
        }
        return next.task
    }
}

class TaskCompletionSource<T> {
    val task = Task<T>()
    fun setResult(result: T) = task.complete(result, null)
    fun setException(e: Exception) = task.complete(null, e)
}
