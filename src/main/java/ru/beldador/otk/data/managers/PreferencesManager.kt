/*
 * Wraps the SharedPreferences instance supplied by App with typed getters and setters for the
 * user's profile, billing period, notification toggles and avatar data. When a key is absent, each
 * getter returns a fixed default: usually an empty string, -1 for numbers, and true for the three
 * toggles. Most setters write with apply, which is asynchronous. addPrefInt, setUserId and
 * removePref use commit, which returns only once the write is done. On Android, passing null to
 * putString removes the key, so the getter then returns its default.
 */
package ru.beldador.otk.data.managers

import android.content.SharedPreferences

import ru.beldador.otk.App
import ru.beldador.otk.utils.AppConfig
import ru.beldador.otk.utils.ConstantManager

class PreferencesManager {
    private val mSharedPreferences: SharedPreferences

    init {
        // The store is fetched once at construction, and every accessor below reads and writes
        // through it.
        mSharedPreferences = App.getSharedPreferences()
    }

    /**
     * Writes under USER_ROOM_NUMBER, the same key that getUserRoomNumber reads.
     */
    fun setUserFlatNumber(userFlatNumber: String) {
        mSharedPreferences.edit().putString(ConstantManager.USER_ROOM_NUMBER, userFlatNumber).apply()
    }


    fun setManagerPhone(managerPhone: String?) {
        mSharedPreferences.edit().putString(ConstantManager.MANAGER_PHONE, managerPhone).apply()
    }

    fun getManagerPhone(): String? {
        // Until a number is saved, the phone from AppConfig is returned.
        return mSharedPreferences.getString(ConstantManager.MANAGER_PHONE, AppConfig.MANAGER_PHONE)
    }

    fun getUserRoomNumber(): String? {
        return mSharedPreferences.getString(ConstantManager.USER_ROOM_NUMBER, "")
    }

    fun addPrefInt(key: String, value: Int) {
        mSharedPreferences.edit().putInt(key, value).commit()
    }

    /**
     * A stored -1 cannot be told apart from a missing key.
     */
    fun getPrefInt(key: String): Int {
        return mSharedPreferences.getInt(key, -1)
    }

    fun getUserAdres(): String? {
        return mSharedPreferences.getString(ConstantManager.USER_ADRESS, "")
    }

    fun setUserAdres(userAdres: String?) {
        mSharedPreferences.edit().putString(ConstantManager.USER_ADRESS, userAdres).apply()
    }

    fun getUserPlatKod(): String? {
        // An empty result means no code is saved, and the splash screen treats that as signed out.
        return mSharedPreferences.getString(ConstantManager.USER_PKOD, "")
    }

    fun setUserPlatKod(userPlatKod: String?) {
        mSharedPreferences.edit().putString(ConstantManager.USER_PKOD, userPlatKod).apply()
    }

    fun getCurrentMonth(): String? {
        // Defaults to month "7" when unset, which differs from the default in getDateMonth.
        return mSharedPreferences.getString(ConstantManager.CURRENT_MONTH, "7")
    }

    fun setCurrentMonth(currentMonth: String?) {
        mSharedPreferences.edit().putString(ConstantManager.CURRENT_MONTH, currentMonth).apply()
    }

    fun getCurrentYear(): String? {
        // Defaults to "2020" when unset, which differs from the default in getDateMonth.
        return mSharedPreferences.getString(ConstantManager.CURRENT_YEAR, "2020")
    }

    fun setCurrentYear(currentYear: String?) {
        mSharedPreferences.edit().putString(ConstantManager.CURRENT_YEAR, currentYear).apply()
    }

    fun getUserId(): Long {
        // -1 means no user id has been stored.
        return mSharedPreferences.getLong(ConstantManager.USER_ID, -1)
    }

    fun setUserId(value: Long) {
        mSharedPreferences.edit().putLong(ConstantManager.USER_ID, value).commit()
    }

    fun getUserSurname(): String? {
        return mSharedPreferences.getString(ConstantManager.USER_SURNAME, "")
    }

    fun setUserSurname(userSurname: String?) {
        mSharedPreferences.edit().putString(ConstantManager.USER_SURNAME, userSurname).apply()
    }

    fun getEmail(): String? {
        return mSharedPreferences.getString(ConstantManager.USER_MAIL, "")
    }

    fun setEmail(email: String?) {
        mSharedPreferences.edit().putString(ConstantManager.USER_MAIL, email).apply()
    }

    fun getPass(): String? {
        return mSharedPreferences.getString(ConstantManager.USER_PASS, "")
    }

    fun setPass(pass: String?) {
        mSharedPreferences.edit().putString(ConstantManager.USER_PASS, pass).apply()
    }

    fun getTotalCharge(): String? {
        // The default is the four-letter text "null", not a Kotlin null, so callers have to
        // compare against that string.
        return mSharedPreferences.getString(ConstantManager.TOTAL_CHARGE, "null")
    }

    fun setTotalCharge(totalCharge: String?) {
        mSharedPreferences.edit().putString(ConstantManager.TOTAL_CHARGE, totalCharge).apply()
    }

    fun getPhoneNumber(): String? {
        return mSharedPreferences.getString(ConstantManager.PHOME_NUMBER, "")
    }

    fun setPhoneNumber(phoneNumber: String?) {
        mSharedPreferences.edit().putString(ConstantManager.PHOME_NUMBER, phoneNumber).apply()
    }

    fun removePref(key: String) {
        // Written with commit, so any getter called afterwards already returns its default.
        mSharedPreferences.edit().remove(key).commit()
    }

    /**
     * Builds year-month-01 from the stored strings without zero-padding, so year "2021" and month
     * "3" give "2021-3-01". With nothing stored it yields "2017-1-01", not the "2020" and "7"
     * defaults used by the getters above.
     */
    fun getDateMonth(): String {
        return mSharedPreferences.getString(ConstantManager.CURRENT_YEAR, "2017") +
                "-" + mSharedPreferences.getString(ConstantManager.CURRENT_MONTH, "1") +
                "-01"
    }

    fun getNotufyOn(): Boolean {
        // Notifications, sound and vibration all count as on until the user turns them off.
        return mSharedPreferences.getBoolean(ConstantManager.NOTIFY_ON, true)
    }


    fun setNotufyOn(notifyOn: Boolean) {
        mSharedPreferences.edit().putBoolean(ConstantManager.NOTIFY_ON, notifyOn).apply()
    }

    fun getSoundOn(): Boolean {
        return mSharedPreferences.getBoolean(ConstantManager.SOUND_ON, true)
    }

    fun setSoundOn(soundOn: Boolean) {
        mSharedPreferences.edit().putBoolean(ConstantManager.SOUND_ON, soundOn).apply()
    }

    fun getVibroOn(): Boolean {
        return mSharedPreferences.getBoolean(ConstantManager.VIBRO_ON, true)
    }

    fun setVibroOn(vibroOn: Boolean) {
        mSharedPreferences.edit().putBoolean(ConstantManager.VIBRO_ON, vibroOn).apply()
    }

    fun getImage_url(): String? {
        return mSharedPreferences.getString(ConstantManager.IMAGE_URL, "")
    }

    fun setImage_url(imageUrl: String?) {
        mSharedPreferences.edit().putString(ConstantManager.IMAGE_URL, imageUrl).apply()
    }

    fun getEmployee_avatar_url(): String? {
        return mSharedPreferences.getString(ConstantManager.EMPLOYEE_AVATAR_URL, "")
    }

    fun setEmployee_avatar_url(avatarUrl: String?) {
        mSharedPreferences.edit().putString(ConstantManager.EMPLOYEE_AVATAR_URL, avatarUrl).apply()
    }

    fun getEmployee_applicationUserId(): String? {
        return mSharedPreferences.getString(ConstantManager.EMPLOYEE_APPLICATION_USER_ID, "")
    }

    fun setEmployee_applicationUserId(employee_applicationUserId: String?) {
        mSharedPreferences.edit().putString(ConstantManager.EMPLOYEE_APPLICATION_USER_ID, employee_applicationUserId).apply()
    }

}
