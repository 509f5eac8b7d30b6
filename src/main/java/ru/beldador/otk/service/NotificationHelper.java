/*
 * Schedules a repeating wake-up alarm and, when notifications are enabled in preferences, logs in
 * with the stored credentials, asks the server how many notifications are waiting and shows each
 * fetched one as a system notification. All work starts in the constructor. On Android O and later
 * it first creates the channel the notifications use, then onStart schedules the alarm and begins
 * the login chain. The alarm targets BootBroadcast, which constructs a new NotificationHelper each
 * time, so every alarm repeats the whole cycle. The network steps are chained through Retrofit
 * callbacks, and each later step is enqueued only after the step before it succeeds.
 */
package ru.beldador.otk.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.data.network.req.LoginReq;
import ru.beldador.otk.data.network.res.LoginRes;
import ru.beldador.otk.data.network.res.NotificationListRes;
import ru.beldador.otk.data.network.res.NotificationsCountRes;
import ru.beldador.otk.mvp.main.IMainFragmentModel;
import ru.beldador.otk.ui.activities.MainActivity;

public class NotificationHelper  {
    private static final int NOTIFY_ID = 101;
    private static final String NOTIFICATION_CHANNEL_ID = "notification_channel_id";
    private static final String NOTIFICATION_Service_CHANNEL_ID = "service_channel";
    /**
     * Field initializers run in the order written, so mDataManager must come before mContext, and
     * mContext before mAlarmManager. Because getInstance throws checked exceptions here, the
     * constructor has to declare them.
     */
    private FullDataManager mDataManager = FullDataManager.getInstance();
    private Context mContext = mDataManager.getContext();
    NotificationManager mNotificationManager;
    private IMainFragmentModel mMainModel;
    private static final int POLL_INTERVAL = 5 * 60 * 1000;
    private AlarmManager mAlarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);

    public NotificationHelper() throws KeyManagementException, NoSuchAlgorithmException {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        onStart();
    }

    private void startNotify() {
        Intent i = new Intent(mContext, BootBroadcast.class);
        // The PendingIntent is built with the same request code and intent every time, so cancel
        // removes the alarm set by an earlier instance and only one schedule stays active.
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, i, 0);
        mAlarmManager.cancel(pi);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // The first firing is ten minutes from now, and it then repeats every ten minutes
        // (10*60*1000 ms). RTC_WAKEUP wakes the device for each firing.
        cal.add(Calendar.MINUTE, 10);
        long intendedTime = cal.getTimeInMillis();
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, intendedTime, 10*60*1000, pi);
    }

    private void  onStart() {
        startNotify();
        logLoop();
    }

    private void logLoop() {
        Log.d("myapp" , "новый поток для уведомлений");
        // With notifications switched off the alarm is still scheduled, but no request is made.
        if (mDataManager.getPreferencesManager().getNotufyOn()) {
            int step = 0;
            Authorization(step);
        }
    }

    // logs in and fetches notifications, retrying up to three attempts in total
    private void Authorization(final int step){
        if (step <= 2) {
            final String email = mDataManager.getPreferencesManager().getEmail();
            final String pass = mDataManager.getPreferencesManager().getPass();
            // A non-200 login or a failed call moves on to the next step. Steps 0, 1 and 2 are
            // tried, and the call with step 3 does nothing.
            Call<LoginRes> call = mDataManager.Login(new LoginReq(email, pass));
            call.enqueue(new Callback<LoginRes>() {
                @Override
                public void onResponse(Call<LoginRes> call, Response<LoginRes> response) {
                    if (response.code() == 200) {
                        getNews(step);
                    } else {
                        Authorization(step + 1);
                    }
                }
                @Override
                public void onFailure(Call<LoginRes> call, Throwable t) {
                    Authorization(step + 1);
                }
            });
        }
    }

    private void getNews(final int step) {
        // step is passed through so that a failed count request restarts from login with the next
        // attempt number. A non-200 response or a zero count ends the chain with no retry.
        Call<NotificationsCountRes> call = mDataManager.NotificationsCount();
        call.enqueue(new Callback<NotificationsCountRes>() {
            @Override
            public void onResponse(Call<NotificationsCountRes> call, Response<NotificationsCountRes> response) {
                if (response.code() == 200) {
                    if (response.body().count > 0) {
                        getNewsDetail();
                    }
                }
            }
            @Override
            public void onFailure(Call<NotificationsCountRes> call, Throwable t) {
                Authorization(step + 1);
            }
        });
    }

    private void getNewsDetail() {
        // A failure or a non-200 response of the list request is ignored.
        Call<List<NotificationListRes>> call = mDataManager.Notifications();
        call.enqueue(new Callback<List<NotificationListRes>>() {
            @Override
            public void onResponse(Call<List<NotificationListRes>> call, Response<List<NotificationListRes>> response) {
                if (response.code() == 200) {
                    parseNewsDetail(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<NotificationListRes>> call, Throwable t) {

            }
        });
    }

    private void parseNewsDetail(List<NotificationListRes> notificationListResList){
        for (NotificationListRes item: notificationListResList) {
            sendNotify(item);
        }
    }

    private void createNotificationChannel(){
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "my_channel_01";
        // The id my_channel_01 must match the id passed to setChannelId in sendNotify for
        // notifications on Android O and later to use this channel.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, "channel", NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setDescription("description");
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationManager.createNotificationChannel(notificationChannel);
    }

    private void sendNotify(NotificationListRes item) {
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent resultIntent = new Intent(mContext, MainActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent, 0);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (mDataManager.getPreferencesManager().getSoundOn()) {
            // Sound and vibration are played by the app itself according to the preferences,
            // separately from the notification. The player releases itself when playback ends, and
            // create returns null when the sound cannot be opened, which skips playback.
            MediaPlayer mPlayer = MediaPlayer.create(mContext, soundUri);
            if (mPlayer != null) {
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mPlayer.start();
            }
        }
        // Repeat index -1 makes the vibration pattern play once.
        if (mDataManager.getPreferencesManager().getVibroOn()) {
            ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400}, -1);
        }
        Notification notification = null;
        // Only Android O and later set the channel id; the other branch builds the same
        // notification without it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(mContext)
                    .setContentIntent(resultPendingIntent)
                    .setContentTitle(item.title)
                    .setContentText(item.description)
                    .setTicker(item.body)
                    .setSmallIcon(R.drawable.icon)
                    .setChannelId("my_channel_01")
                    .setAutoCancel(true)
                    .build();
        }else {
            notification = new Notification.Builder(mContext)
                    .setContentIntent(resultPendingIntent)
                    .setContentTitle(item.title)
                    .setContentText(item.description)
                    .setTicker(item.body)
                    .setSmallIcon(R.drawable.icon)
                    .setAutoCancel(true)
                    .build();
        }
        // item.id is the notification id, so a later item with the same id replaces the one
        // already shown instead of adding another. Tapping the notification opens MainActivity and
        // dismisses it.
        mNotificationManager.notify(item.id, notification);
    }
}
