/*
 * Holds app-wide constants: two feature flags set to false, fixed contact strings, and server and
 * news addresses read from JVM system properties, falling back to built-in defaults when unset.
 */
package ru.beldador.countryclub.utils

interface AppConfigChild {
    companion object {
        val CAN_PAYS = false
        val HAVE_DOP_FUNC = false

        val HOST = System.getProperty("otk.host", "https://portal.example/")
        /**
         * Built by plain concatenation, so the trailing slash on HOST is what separates the two
         * path parts.
         */
        val HOST_URL = HOST + "countryclub/"

        val NEWS_URL = System.getProperty("otk.news", "http://club.example/novosti/")
        val PLAT_KOD = "subscriber@mail.example"
        val FIO = "subscriber@mail.example"
        val MANAGER_PHONE = "+70000000000"

        val HOST_DOP_FUNC = System.getProperty("otk.dop", "http://203.0.113.10:1880/")
    }
}
