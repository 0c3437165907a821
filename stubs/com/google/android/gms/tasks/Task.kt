// Stand-in for Google Play services' Task (com.google.android.gms:play-services-tasks, not served
// on Maven Central). Every stand-in service returns a task that is already complete, so the real
// kotlinx.coroutines.tasks.await returns at once and listeners run on the caller's thread.
package com.google.android.gms.tasks

import java.util.concurrent.Executor

fun interface OnCompleteListener<T> { fun onComplete(task: Task<T>) }
fun interface OnSuccessListener<T> { fun onSuccess(result: T) }
fun interface OnFailureListener { fun onFailure(e: Exception) }

abstract class Task<T> {
    abstract fun isComplete(): Boolean
    abstract fun isSuccessful(): Boolean
    abstract fun isCanceled(): Boolean
    abstract fun getResult(): T
    abstract fun getException(): Exception?
    abstract fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<T>): Task<T>
    abstract fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T>
    abstract fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T>
    abstract fun addOnFailureListener(listener: OnFailureListener): Task<T>
}

/** A task finished when it is made: with a result, or with the exception that failed it. */
class CompletedTask<T> private constructor(private val value: T?, private val error: Exception?) : Task<T>() {
    override fun isComplete() = true
    override fun isSuccessful() = error == null
    override fun isCanceled() = false
    @Suppress("UNCHECKED_CAST")
    override fun getResult(): T = if (error == null) value as T else throw RuntimeExecutionException(error)
    override fun getException(): Exception? = error
    override fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<T>): Task<T> {
        executor.execute { listener.onComplete(this) }
        return this
    }
    override fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }
    @Suppress("UNCHECKED_CAST")
    override fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> {
        if (error == null) listener.onSuccess(value as T)
        return this
    }
    override fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        error?.let { listener.onFailure(it) }
        return this
    }

    companion object {
        fun <T> success(value: T): Task<T> = CompletedTask(value, null)
        fun <T> failure(error: Exception): Task<T> = CompletedTask(null, error)
        /** Runs [block] now: its value completes the task, its exception fails it. */
        fun <T> of(block: () -> T): Task<T> = try { success(block()) } catch (e: Exception) { failure(e) }
    }
}

class RuntimeExecutionException(cause: Throwable) : RuntimeException(cause)
