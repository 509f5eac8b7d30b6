/*
 * Turns the sign-in answer into the next step, with the e-mail and password kept only to store
 * them once the sign-in is accepted.
 */
package ru.beldador.otk.mvp.auth

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ru.beldador.otk.R
import ru.beldador.otk.data.network.res.LoginRes

/**
 * Answer of the sign-in request. On 200 the account and the credentials are stored and the
 * main screen opens; anything else is reported through AuthPresenter.onLoginError.
 */
class AuthLoginCallback(private val model: AuthModel, private val eMail: String, private val ePass: String) : Callback<LoginRes> {

    override fun onResponse(call: Call<LoginRes>, response: Response<LoginRes>) {
        val body = response.body()
        // A 200 with an empty body falls through to the last branch and is reported as an error
        // with code 200.
        if (response.code() == 200 && body != null) {
            // The account is saved before the credentials, and both are saved before the main
            // screen opens.
            model.saveAuthToken(body)
            model.saveLogIn(eMail, ePass)
            // The ?. skips opening the screen when the view has been dropped, yet the account and
            // credentials are saved anyway.
            AuthPresenter.getInstance().view?.startMainActivity()
        } else if (response.code() == 401 || response.code() == 404) {
            // Both 401 and 404 are taken as wrong credentials; the message keeps the status code.
            AuthPresenter.getInstance().onLoginError("Неверный e-mail или пароль (код: " + response.code() + ")")
        } else {
            AuthPresenter.getInstance().onLoginError("Ошибка входа, код: " + response.code())
        }
    }

    override fun onFailure(call: Call<LoginRes>, t: Throwable) {
        // An IOException means the request did not complete, so the network message is shown; any
        // other throwable gets the unknown-error message.
        if (t is IOException) {
            AuthPresenter.getInstance().onLoginError(model.mContext.getString(R.string.auth_err_network_status))
        } else {
            AuthPresenter.getInstance().onLoginError(model.mContext.getString(R.string.auth_err_unknown))
        }
    }
}
