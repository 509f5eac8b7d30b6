package ru.beldador.otk.mvp.main

import android.content.Context

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ru.beldador.otk.R
import ru.beldador.otk.data.managers.FullDataManager
import ru.beldador.otk.data.network.req.LoginReq
import ru.beldador.otk.data.network.res.GeneralInfoRes
import ru.beldador.otk.data.network.res.NullRes
import ru.beldador.otk.utils.ConstantManager
import ru.beldador.otk.utils.NetworkStatusChecker
import ru.beldador.otk.utils.Tools

class MainFragmentModel(internal var mPresenter: MainPresenter) : IMainFragmentModel {
    internal val mFullDataManager: FullDataManager

    private val mContext: Context

    init {
        mFullDataManager = FullDataManager.getInstance()
        mContext = mFullDataManager.context
    }

    override fun setAccount(account: String, adress: String, month: String, totalCharge: String, id: Long) {
        mFullDataManager.preferencesManager.userPlatKod = account
        mFullDataManager.preferencesManager.userId = id
        mFullDataManager.preferencesManager.userAdres = adress
        mFullDataManager.preferencesManager.currentMonth = month
        mFullDataManager.preferencesManager.totalCharge = totalCharge
    }

    override fun removeAccount() {
        mFullDataManager.preferencesManager.removePref(ConstantManager.USER_PKOD)
        mFullDataManager.preferencesManager.removePref(ConstantManager.USER_ID)
        mFullDataManager.preferencesManager.removePref(ConstantManager.USER_SURNAME)
        mFullDataManager.preferencesManager.removePref(ConstantManager.USER_ROOM_NUMBER)
        mFullDataManager.preferencesManager.removePref(ConstantManager.USER_MAIL)
    }

    override fun getPlatKod(): String {
        return mFullDataManager.preferencesManager.userPlatKod.toString()
    }

    override fun getSurname(): String {
        return mFullDataManager.preferencesManager.userSurname.toString()
    }

    override fun getAddress(): String {
        return mFullDataManager.preferencesManager.userAdres.toString()
    }

    override fun getCurrentMonthYear(): String {
        return Tools.MONTHS[Integer.parseInt(mFullDataManager.preferencesManager.currentMonth!!) - 1] + " " + mFullDataManager
                .preferencesManager.currentYear
    }

    override fun getTotalCharge(): String {
        return mFullDataManager.preferencesManager.totalCharge.toString()
    }

    override fun GetAccount() {
        if (NetworkStatusChecker.isNetworkAvailable()) {
            mFullDataManager.GeneralInfo().enqueue(object : Callback<GeneralInfoRes> {
                override fun onResponse(call: Call<GeneralInfoRes>, response: Response<GeneralInfoRes>) {
                    if (response.code() == 200) {
                        saveAuthToken(response.body())
                    } else {
                        mPresenter.ShowMessage(mContext.getString(R.string.auth_err_unknown))
                    }
                }

                override fun onFailure(call: Call<GeneralInfoRes>, t: Throwable) {
                    mPresenter.ShowMessage(mContext.getString(R.string.auth_err_unknown))
                    clearAuth()
                }
            })
        } else {
            mPresenter.ShowMessage(mContext.getString(R.string.auth_err_network_status))
        }
    }

    private fun saveAuthToken(res: GeneralInfoRes?) {
        mFullDataManager.preferencesManager.currentMonth = res!!.calculationMonth.toString()
        mFullDataManager.preferencesManager.currentYear = res.calculationYear.toString()
        mFullDataManager.mGeneralInfoRes = res
        if (mFullDataManager.mGeneralInfoRes.сlaimsPaidModuleAllowed) {
            mFullDataManager.getClaimPaidDictionary()
        }
        mPresenter.setVisibleFunc()
    }

    override fun loginUser() {
        val email = mFullDataManager.preferencesManager.email
        val pass = mFullDataManager.preferencesManager.pass
        mFullDataManager.Login(LoginReq(email.toString(), pass.toString())).enqueue(MainFragmentLoginCallback(this, email, pass))
    }

    override fun GetAllPersonalAccounts() {
        mFullDataManager.SetAllPersonalAccountsToArray()
    }

    fun clearAuth() {
        mFullDataManager.preferencesManager.userPlatKod = ""
        mPresenter.startAuthActivity()
    }

    override fun SetPersonalAccountAsCurrent(id: Long) {
        if (NetworkStatusChecker.isNetworkAvailable()) {
            mFullDataManager.SetPersonalAccountAsCurrent(id).enqueue(object : Callback<NullRes> {
                override fun onResponse(call: Call<NullRes>, response: Response<NullRes>) {
                    if (response.code() != 200) {
                        mPresenter.ShowMessage(mContext.getString(R.string.auth_err_unknown))
                    }
                }

                override fun onFailure(call: Call<NullRes>, t: Throwable) {
                    mPresenter.ShowMessage(mContext.getString(R.string.auth_err_unknown))
                }
            })
        } else {
            mPresenter.ShowMessage(mContext.getString(R.string.auth_err_network_status))
        }
    }

}
