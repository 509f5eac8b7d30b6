package ru.beldador.otk.mvp.main

/**
 * The signed-in account kept on the device and the main screen's network jobs.
 */
interface IMainFragmentModel {
    fun setAccount(account: String, adress: String, month: String, totalCharge: String, id: Long)
    fun removeAccount()

    fun getPlatKod(): String
    fun getSurname(): String
    fun getAddress(): String
    fun getCurrentMonthYear(): String
    fun getTotalCharge(): String

    fun GetAccount()
    fun loginUser()
    fun GetAllPersonalAccounts()
    fun SetPersonalAccountAsCurrent(id: Long)
}
