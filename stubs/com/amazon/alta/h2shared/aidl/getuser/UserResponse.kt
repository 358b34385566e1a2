// Stand-in for the household service's answer about a user: the user, and an error code when it failed.
package com.amazon.alta.h2shared.aidl.getuser

class UserResponse internal constructor(val user: User, val errorCode: ErrorCode?) {
    class User internal constructor(val directedId: String)

    class ErrorCode internal constructor(val code: String)

    fun succeeded() = errorCode == null
}
