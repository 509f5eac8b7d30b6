/*
 * Reports whether a network is connected, reading the deprecated NetworkInfo through the app-wide
 * context; that API is why deprecation is suppressed.
 */
package ru.beldador.otk.utils

import android.content.Context
import android.net.ConnectivityManager

import ru.beldador.otk.App

object NetworkStatusChecker {

    /**
     * True when the device has a connected network.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val cm = App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        return info != null && info.isConnected
    }
}
