/*
 * Gathers app-wide constants in a companion object whose init block copies per-build values from
 * AppConfigChild and derives every API URL from its HOST_URL. These values are set when the
 * companion is first accessed.
 */
package ru.beldador.otk.utils

import ru.beldador.countryclub.utils.AppConfigChild

interface AppConfig {
    companion object {

        val HOST_URL: String
        val BASE_API: String
        val BASE_URL: String
        val PHOTO_URL: String
        val BASE_ACCOUNT_URL: String
        val BASE_IMPORT_FILE: String
        val BASE_DOWNLOAD_FILE: String
        val NEWS_URL: String

        val MAX_CONNECT_TIMEOUT: Long
        val MAX_READ_TIMEOUT: Long

        val PLAT_KOD: String
        val FIO: String
        val MANAGER_PHONE: String
        val CAN_PAYS: Boolean
        val HAVE_DOP_FUNC: Boolean
        val HOST_DOP_FUNC: String

        val EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"

        val SERV_VER = 1

        init {
            HOST_URL = AppConfigChild.HOST_URL
            // These URLs are built by plain concatenation, so HOST_URL needs its trailing slash: a
            // host of "X/" gives BASE_URL "X/api/PersonalAccount/".
            BASE_API = HOST_URL + "api/"
            BASE_URL = BASE_API + "PersonalAccount/"
            PHOTO_URL = BASE_API + "User/"
            BASE_ACCOUNT_URL = BASE_API + "Account/"
            BASE_IMPORT_FILE = BASE_API + "Import/"
            BASE_DOWNLOAD_FILE = BASE_API + "Download/"

            NEWS_URL = AppConfigChild.NEWS_URL


            MAX_CONNECT_TIMEOUT = 10000L
            MAX_READ_TIMEOUT = 30000L

            PLAT_KOD = AppConfigChild.PLAT_KOD
            FIO = AppConfigChild.FIO
            MANAGER_PHONE = AppConfigChild.MANAGER_PHONE
            CAN_PAYS = AppConfigChild.CAN_PAYS
            HAVE_DOP_FUNC = AppConfigChild.HAVE_DOP_FUNC
            HOST_DOP_FUNC = AppConfigChild.HOST_DOP_FUNC
        }
    }
}
