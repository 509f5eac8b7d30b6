package ru.beldador.otk.mvp.main

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ru.beldador.otk.data.network.res.LoginRes

/**
 * Answer of the silent re-sign-in at start. Whatever it is, the general info is loaded next:
 * the stored session cookie may still be valid, and GetAccount clears the sign-in if it is not.
 */
class MainFragmentLoginCallback(private val model: MainFragmentModel, email: String?, pass: String?) : Callback<LoginRes> {

    override fun onResponse(call: Call<LoginRes>, response: Response<LoginRes>) {
        model.GetAccount()
    }

    override fun onFailure(call: Call<LoginRes>, t: Throwable) {
        model.GetAccount()
    }
}
