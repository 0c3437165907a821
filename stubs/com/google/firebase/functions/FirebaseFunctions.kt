// Stand-in for Cloud Functions for Firebase (com.google.firebase.functions, Google Maven only).
// The game's server code is not in this project: a callable goes to the handler a test registered
// for its name; with none the task fails with FirebaseFunctionsException UNAVAILABLE, as a call to
// an unreachable server does. A handler may throw FirebaseFunctionsException, as the server's refusal
// does; the task then fails with it. Every call is recorded in FirebaseFunctions.calls.
package com.google.firebase.functions

import com.google.android.gms.tasks.CompletedTask
import com.google.android.gms.tasks.Task
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class HttpsCallableResult(val data: Any?)

class FirebaseFunctionsException(message: String, val code: Code, val details: Any? = null) : Exception(message) {
    enum class Code {
        OK, CANCELLED, UNKNOWN, INVALID_ARGUMENT, DEADLINE_EXCEEDED, NOT_FOUND, ALREADY_EXISTS,
        PERMISSION_DENIED, RESOURCE_EXHAUSTED, FAILED_PRECONDITION, ABORTED, OUT_OF_RANGE,
        UNIMPLEMENTED, INTERNAL, UNAVAILABLE, DATA_LOSS, UNAUTHENTICATED
    }
}

class HttpsCallableReference internal constructor(private val region: String, private val name: String) {
    fun call(): Task<HttpsCallableResult> = call(null)

    fun call(data: Any?): Task<HttpsCallableResult> {
        FirebaseFunctions.calls += FirebaseFunctions.Call(region, name, data)
        val handler = FirebaseFunctions.handlers[name]
        return CompletedTask.of {
            HttpsCallableResult((handler ?: throw FirebaseFunctionsException("UNAVAILABLE", FirebaseFunctionsException.Code.UNAVAILABLE))(data))
        }
    }
}

class FirebaseFunctions private constructor(val region: String) {
    fun getHttpsCallable(name: String) = HttpsCallableReference(region, name)

    /** One call as it was sent. */
    data class Call(val region: String, val name: String, val data: Any?)

    companion object {
        private val instances = ConcurrentHashMap<String, FirebaseFunctions>()
        internal val handlers = ConcurrentHashMap<String, (Any?) -> Any?>()

        /** Test hook: every call made, oldest first. */
        val calls: MutableList<Call> = Collections.synchronizedList(mutableListOf())

        @JvmStatic
        fun getInstance(region: String = "us-central1"): FirebaseFunctions =
            instances.getOrPut(region) { FirebaseFunctions(region) }

        /** Test hook: [handler] answers the callable [name] from now on (its return value is the result data). */
        fun setHandler(name: String, handler: (Any?) -> Any?) {
            handlers[name] = handler
        }

        /** Test hook: drops every handler and every recorded call. */
        fun reset() {
            handlers.clear()
            calls.clear()
        }
    }
}
