/*
 * Holds the login logic for the auth screen on top of the FullDataManager singleton. It reads and
 * writes stored credentials and account fields through that manager's preferences manager, and it
 * sends the login request. loginUser queues the request asynchronously with AuthLoginCallback,
 * which receives this model and the credentials. An offline device gets its error straight from
 * the AuthPresenter singleton instead.
 */
package ru.beldador.otk.mvp.auth

import android.content.Context

import ru.beldador.otk.R
import ru.beldador.otk.data.managers.FullDataManager
import ru.beldador.otk.data.network.req.LoginReq
import ru.beldador.otk.data.network.res.LoginRes
import ru.beldador.otk.utils.NetworkStatusChecker

class AuthModel : IAuthModel {

    val mFullDataManager: FullDataManager
    val mContext: Context

    init {

        mFullDataManager = FullDataManager.getInstance()
        mContext = mFullDataManager.context
    }

    override val isAuthUser: Boolean
        get() {
            // Any stored value other than the empty string counts as logged in; clearAuth in
            // MainFragmentModel writes that empty string to log the user out.
            if (mFullDataManager.preferencesManager.getUserPlatKod() != "") {
                return true
            }
            return false
        }

    override val email: String
        get() = mFullDataManager.preferencesManager.getEmail().toString()

    override val pass: String
        get() = mFullDataManager.preferencesManager.getPass().toString()

    internal fun saveAuthToken(personalAccount: LoginRes) {
        mFullDataManager.preferencesManager.setUserPlatKod(personalAccount.paymentCode)
        mFullDataManager.preferencesManager.setUserId(personalAccount.personalAccountId)

        // Address and owner name are written only when present, so a null field leaves the
        // previously stored value in place rather than erasing it.
        if (personalAccount.apartmentFullAddress != null) {
            mFullDataManager.preferencesManager.setUserAdres(personalAccount.apartmentFullAddress!!)
        }
        if (personalAccount.apartmentOwnerFullName != null) {
            mFullDataManager.preferencesManager.setUserSurname(personalAccount.apartmentOwnerFullName!!)
        }
    }

    internal fun saveLogIn(eMail: String, ePass: String) {
        mFullDataManager.preferencesManager.setEmail(eMail)
        mFullDataManager.preferencesManager.setPass(ePass)
    }

    override fun loginUser(eMail: String, ePass: String) {
        if (isNetworkPresence) {
            mFullDataManager.Login(LoginReq(eMail, ePass)).enqueue(AuthLoginCallback(this, eMail, ePass))
        } else {
            AuthPresenter.getInstance().onLoginError(mContext.getString(R.string.auth_err_network_status))
        }
    }

    private val isNetworkPresence: Boolean
        get() = NetworkStatusChecker.isNetworkAvailable()
}
