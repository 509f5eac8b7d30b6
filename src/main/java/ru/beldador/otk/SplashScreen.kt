/*
 * Records the launch mode passed in the intent, then after a short delay opens the main screen if
 * a payment code is stored, or the sign-in screen otherwise. It finishes itself in both branches.
 */
package ru.beldador.otk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Window

import ru.beldador.otk.data.managers.FullDataManager
import ru.beldador.otk.ui.activities.AuthActivity
import ru.beldador.otk.ui.activities.MainActivity

class SplashScreen : Activity() {
    private var mFullDataManager: FullDataManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        mFullDataManager = FullDataManager.getInstance()
        val mode = intent.getIntExtra("mode", 0)
        // An intent without a "mode" extra stores 0, and addPrefInt uses commit, so the value is
        // written before either next screen starts.
        mFullDataManager!!.getPreferencesManager().addPrefInt("INIT_MODE", mode)
        // A stored payment code means the user is already signed in
        if (mFullDataManager!!.getPreferencesManager().getUserPlatKod() != "") {
            // The Handler is created in onCreate, so its Runnable runs on the main thread.
            // finish() takes the splash off the back stack, so Back never returns here.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    val intent = Intent(this@SplashScreen, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }, SPLASH_TIME_OUT.toLong())
        } else {
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    val intent = Intent(this@SplashScreen, AuthActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }, SPLASH_TIME_OUT.toLong())

        }
    }

    companion object {

        /**
         * Delay in milliseconds before routing, shared by both branches.
         */
        private var SPLASH_TIME_OUT = 800
    }
}
