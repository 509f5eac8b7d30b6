/*
 * Shared preference keys and request codes, kept in an interface's companion object so Kotlin code
 * reads them as ConstantManager.USER_ID. They are plain vals rather than const, so Java code
 * reaches them through the companion's getters, not as static fields.
 */
package ru.beldador.otk.utils

interface ConstantManager {
    companion object {
        /**
         * Ends in a space, so a tag built by appending a name keeps the two apart.
         */
        val PREFIX_TAG = "OTK "

        // Keys of the shared preferences
        val USER_PKOD = "USER_PKOD"
        val USER_ID = "USER_ID"
        val USER_SURNAME = "USER_SURNAME"
        val USER_ROOM_NUMBER = "USER_ROOM_NUMBER"
        val USER_ADRESS = "USER_ADRESS"
        val USER_MAIL = "USER_MAIL"
        val USER_PASS = "USER_PASS"
        val MANAGER_PHONE = "MANAGER_PHONE"
        val PHOME_NUMBER = "PHOME_NUMBER"
        val CURRENT_MONTH = "CURRENT_MONTH"
        val CURRENT_YEAR = "CURRENT_YEAR"
        val TOTAL_CHARGE = "TOTAL_CHARGE"
        val NOTIFY_ON = "NOTIFY_ON"
        val SOUND_ON = "SOUND_ON"
        val VIBRO_ON = "VIBRO_ON"
        val IMAGE_URL = "IMAGE_URL"
        val EMPLOYEE_AVATAR_URL = "EMPLOYEE_AVATAR_URL"
        val EMPLOYEE_APPLICATION_USER_ID = "EMPLOYEE_APPLICATION_USER_ID"

        // Request codes; the two picture codes are also written as literals in the onActivityResult switches
        val REQUEST_CAMERA_PICTURE = 91
        val REQUEST_GALLARY_PICTURE = 92
        /**
         * The permission codes must differ from each other and from 91 and 92; a repeated code
         * would make two results look the same in one handler.
         */
        val CAMERA_REQUEST_PERMISSION_CODE = 101
        val PERMISSION_REQUEST_KEY = 102
    }
}
