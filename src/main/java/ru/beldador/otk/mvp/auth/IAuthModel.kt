package ru.beldador.otk.mvp.auth

/**
 * Sign-in data kept on the device and the sign-in request itself. The answer comes back through
 * AuthLoginCallback.
 */
interface IAuthModel {
    val isAuthUser: Boolean
    val email: String
    val pass: String

    fun loginUser(eMail: String, ePass: String)
}
