/*
 * Backs the main screen with account data that it caches in preferences through the
 * FullDataManager singleton and reads back as display strings. It also fires network calls and
 * reports their results to the MainPresenter given at construction. GetAccount loads general info
 * and, on success, stores the calculation month and year that getCurrentMonthYear later reads,
 * then asks the presenter to update visible functions. A failed general-info call clears the
 * stored code and sends the user to the auth screen. Every network method checks connectivity
 * first except loginUser, which replays the stored email and password.
 */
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

    /**
     * Month and total charge are stored along with the account, but not the year or surname, which
     * are written by saveGeneralInfo and AuthModel.saveAuthToken.
     */
    override fun setAccount(account: String, adress: String, month: String, totalCharge: String, id: Long) {
        mFullDataManager.preferencesManager.setUserPlatKod(account)
        mFullDataManager.preferencesManager.setUserId(id)
        mFullDataManager.preferencesManager.setUserAdres(adress)
        mFullDataManager.preferencesManager.setCurrentMonth(month)
        mFullDataManager.preferencesManager.setTotalCharge(totalCharge)
    }

    override fun removeAccount() {
        mFullDataManager.preferencesManager.removePref(ConstantManager.USER_PKOD)
        mFullDataManager.preferencesManager.removePref(ConstantManager.USER_ID)
        mFullDataManager.preferencesManager.removePref(ConstantManager.USER_SURNAME)
        mFullDataManager.preferencesManager.removePref(ConstantManager.USER_ROOM_NUMBER)
        mFullDataManager.preferencesManager.removePref(ConstantManager.USER_MAIL)
    }

    override fun getPlatKod(): String {
        return mFullDataManager.preferencesManager.getUserPlatKod().toString()
    }

    override fun getSurname(): String {
        return mFullDataManager.preferencesManager.getUserSurname().toString()
    }

    override fun getAddress(): String {
        return mFullDataManager.preferencesManager.getUserAdres().toString()
    }

    override fun getCurrentMonthYear(): String {
        // The stored month is a 1-based number turned into a 0-based index: "3" reads
        // Tools.MONTHS[2], followed by a space and the stored year. A missing month throws at !!,
        // and a non-numeric or out-of-range month throws from parseInt or the array access.
        return Tools.MONTHS[Integer.parseInt(mFullDataManager.preferencesManager.getCurrentMonth()!!) - 1] + " " + mFullDataManager
                .preferencesManager.getCurrentYear()
    }

    override fun getTotalCharge(): String {
        return mFullDataManager.preferencesManager.getTotalCharge().toString()
    }

    override fun GetAccount() {
        if (NetworkStatusChecker.isNetworkAvailable()) {
            mFullDataManager.GeneralInfo().enqueue(object : Callback<GeneralInfoRes> {
                override fun onResponse(call: Call<GeneralInfoRes>, response: Response<GeneralInfoRes>) {
                    // Only status 200 saves data; any other status shows a message but keeps the
                    // user signed in, unlike onFailure.
                    if (response.code() == 200) {
                        saveGeneralInfo(response.body())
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

    private fun saveGeneralInfo(res: GeneralInfoRes?) {
        // A null body throws here. Month and year are stored before setVisibleFunc runs at the
        // end.
        mFullDataManager.preferencesManager.setCurrentMonth(res!!.calculationMonth.toString())
        mFullDataManager.preferencesManager.setCurrentYear(res.calculationYear.toString())
        mFullDataManager.mGeneralInfoRes = res
        // The claims dictionary is requested only when the freshly cached response allows that
        // module.
        if (mFullDataManager.mGeneralInfoRes.claimsPaidModuleAllowed) {
            mFullDataManager.getClaimPaidDictionary()
        }
        mPresenter.setVisibleFunc()
    }

    override fun loginUser() {
        val email = mFullDataManager.preferencesManager.getEmail()
        val pass = mFullDataManager.preferencesManager.getPass()
        // If a stored value is null, toString() sends the text "null" in the request, while the
        // callback receives the raw values.
        mFullDataManager.Login(LoginReq(email.toString(), pass.toString())).enqueue(MainFragmentLoginCallback(this, email, pass))
    }

    override fun GetAllPersonalAccounts() {
        mFullDataManager.SetAllPersonalAccountsToArray()
    }

    fun clearAuth() {
        // An empty code is what AuthModel.isAuthUser treats as logged out.
        mFullDataManager.preferencesManager.setUserPlatKod("")
        mPresenter.startAuthActivity()
    }

    override fun SetPersonalAccountAsCurrent(id: Long) {
        if (NetworkStatusChecker.isNetworkAvailable()) {
            mFullDataManager.SetPersonalAccountAsCurrent(id).enqueue(object : Callback<NullRes> {
                // Success needs no action here; only a non-200 status or a failure reaches the
                // user as a message.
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
