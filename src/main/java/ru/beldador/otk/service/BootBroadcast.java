/*
 * Receives broadcasts, including the repeating alarm that NotificationHelper schedules, and builds
 * a new NotificationHelper, which reschedules the alarm and polls the server.
 */
package ru.beldador.otk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcast  extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            new NotificationHelper();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
