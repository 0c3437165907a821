// In-memory stand-in for Firebase Realtime Database's DatabaseError and DatabaseException. The
// in-memory tree refuses nothing, so the only error is a transaction handler that throws.
package com.google.firebase.database

class DatabaseError private constructor(val code: Int, val message: String, val details: String) {
    fun toException() = DatabaseException("Firebase Database error: $message")

    companion object {
        const val USER_CODE_EXCEPTION = -11

        @JvmStatic
        fun fromException(e: Throwable) = DatabaseError(
            USER_CODE_EXCEPTION, "User code called from the Firebase Database runloop threw an exception:\n${e.message}",
            e.stackTraceToString())
    }
}

class DatabaseException(message: String) : RuntimeException(message)
