/*
 * Tests that sign in and then drive MainActivity through the profile screen, the avatar screen and
 * notification polling, checking the results through Robolectric shadows and the server's
 * in-memory data. The profile switches are checked against PreferencesManager. The gallery and
 * camera paths feed a generated 40x60 PNG back through activity results, then compare the server's
 * stored avatar and the bitmaps shown. The notification tests add entries to account 1 under the
 * lock of server.data(), trigger a poll by alarm or boot broadcast, and read the posted system
 * notifications. Media players are recorded only from the moment a create listener is set, so
 * where that happens decides which sounds a test counts.
 */
package ru.beldador.otk;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import ru.beldador.otk.data.managers.PreferencesManager;
import ru.beldador.otk.service.BootBroadcast;
import ru.beldador.otk.ui.Fragments.AvatarFragment;
import ru.beldador.otk.ui.activities.MainActivity;
import stub.Data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen, changing the avatar and the background notifications. */
public class ProfileTest extends AppHost {
    private static final String ME = "ivanov@mail.example";

    @Test
    public void profileShowsPlaceholderAndSwitchesStartFromAndWritePreferences() throws Exception {
        // Sound starts off so that the sound switch is expected unchecked and a single tap turns
        // it on.
        prefs().setSoundOn(false);
        MainActivity main = signIn();
        drawer(main, R.id.profile);
        View v = top(main).getView();
        assertTrue(texts(v).contains(ME));
        // resId compares the resource the drawable came from, so this holds only while the
        // placeholder is shown.
        showsSoon(() -> resId(v.findViewById(R.id.profile_avatar)) == R.drawable.user_photo);
        SwitchCompat notify = v.findViewById(R.id.profile_notify), sound = v.findViewById(R.id.profile_sound);
        assertTrue(notify.isChecked());
        assertFalse(sound.isChecked());
        // Each tap flips one preference: notify goes from on to off and sound from off to on.
        tap(notify);
        tap(sound);
        assertFalse(prefs().getNotufyOn());
        assertTrue(prefs().getSoundOn());
        tap(v.findViewById(R.id.profile_vibro));
        assertFalse(prefs().getVibroOn());
    }

    @Test
    public void galleryPictureIsUploadedAndShownInAvatarHeaderAndProfile() throws Exception {
        MainActivity main = signIn();
        AvatarFragment avatar = openAvatar(main);
        showsSoon(() -> resId(avatar.getView().findViewById(R.id.new_user_avatar)) == R.drawable.user_photo);
        choose(main, 1);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        byte[] photo = png();
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The content resolver serves the generated PNG bytes when the app opens this Uri.
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(photo));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        // The 40x60 picture shows as 200x300 here, five times each side, and as 40x60 in the
        // drawer header.
        showsSoon(() -> size(avatar.getView().findViewById(R.id.new_user_avatar)).equals("200x300"));
        // The avatar fetched back from the server must match the uploaded PNG byte for byte.
        assertArrayEquals(photo, fdm().loadAvatar(ME).execute().body().bytes());
        View header = ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0);
        showsSoon(() -> size(header.findViewById(R.id.circle_avatar)).equals("40x60"));
        // Going back shows the profile screen again, whose avatar must now be the uploaded
        // picture.
        main.onBackPressed();
        showsSoon(() -> size(top(main).getView().findViewById(R.id.profile_avatar)).equals("200x300"));
    }

    @Test
    public void cameraShotIsUploadedOnceThePermissionsAreGranted() throws Exception {
        MainActivity main = signIn();
        // MediaProvider answers media store calls with a content Uri. It is registered before the
        // camera item is chosen.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        AvatarFragment avatar = openAvatar(main);
        choose(main, 2);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(perms, asked.requestedPermissions);
        // Permissions are granted in the shadow before the result is delivered, so the app's
        // checks pass when it handles that result.
        shadowOf(main.getApplication()).grantPermissions(perms);
        android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).mkdirs();
        main.onRequestPermissionsResult(asked.requestCode, perms,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        byte[] photo = png();
        // No camera runs, so the PNG is written straight to the file the fragment gave for the
        // shot. The result carries no data intent.
        Files.write(avatar.getPhotoFile().toPath(), photo);
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
        main.onBackPressed();
        // The upload is only awaited after going back. The test then waits until the server holds
        // an avatar for ME.
        answeredTogether(() -> server.data().avatars.containsKey(ME));
        assertArrayEquals(photo, fdm().loadAvatar(ME).execute().body().bytes());
    }

    @Test
    public void newNotificationsBecomeSystemNotificationsOnSignInAndOnEachAlarm() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener is set before signIn, so the players created for the sign-in notifications
        // are recorded.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
        MainActivity main = signIn();
        ShadowNotificationManager shown = shadowOf(nm());
        // Signing in alone must post two system notifications.
        waitUntil(() -> shown.size() == 2);
        Notification water = shown.getNotification(501);
        assertEquals("Отключение воды", water.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("25 ноября с 10:00 до 16:00 не будет холодной воды.", water.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(nm().getNotificationChannel(water.getChannelId()));
        assertEquals("Собрание жильцов", shown.getNotification(502).extras.getString(Notification.EXTRA_TITLE));
        // One player per posted notification. The first must have started, and the vibrator must
        // be running.
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // Sending the notification's PendingIntent and idling must start MainActivity.
        water.contentIntent.send();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // Added after the sign-in poll, so only a later poll can post it.
        addNotification(507, "Покос травы");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The scheduled alarm targets BootBroadcast, and firing it runs a poll.
        assertEquals(BootBroadcast.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarms.fireAlarm(alarm);
        waitUntil(() -> shown.size() == 3);
        assertEquals("Покос травы", shown.getNotification(507).extras.getString(Notification.EXTRA_TITLE));
        // 9 * 60 * 1000 = 540000 ms. The next alarm must lie beyond that, which fits a ten-minute
        // interval.
        assertTrue("polls every 10 minutes", alarms.peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 9 * 60 * 1000);
    }

    @Test
    public void withSoundAndVibrationOffANotificationAfterBootIsSilent() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        MainActivity main = signIn();
        ShadowNotificationManager shown = shadowOf(nm());
        waitUntil(() -> shown.size() == 2);
        drawer(main, R.id.profile);
        tap(main.findViewById(R.id.profile_sound));
        tap(main.findViewById(R.id.profile_vibro));
        // Set only after the sign-in notifications, so only players created for the post-boot
        // notification are counted.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        // Stops the vibration started at sign-in, so isVibrating below reflects only the new
        // notification.
        vibrator.cancel();
        addNotification(507, "Покос травы");
        // Here a boot broadcast triggers the poll instead of an alarm.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitUntil(() -> shown.size() == 3);
        assertTrue(players.isEmpty());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void switchedOffTheAlarmAsksNothing() throws Exception {
        MainActivity main = signIn();
        ShadowNotificationManager shown = shadowOf(nm());
        waitUntil(() -> shown.size() == 2);
        drawer(main, R.id.profile);
        tap(main.findViewById(R.id.profile_notify));
        Data.Notification n = addNotification(507, "Покос травы");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // There is no condition to wait for. Thirty rounds of 50 ms sleep plus idling give about
        // 1.5 s for any poll to finish before the asserts.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(2, shown.size());
        // Read under the same lock addNotification uses. isNew still true means nothing marked the
        // notification as seen.
        synchronized (server.data()) {
            assertTrue(n.isNew);
        }
    }

    /** Waits as for waitUntil while the clock moves on: Picasso hands its results over in timed batches. */
    private void showsSoon(BooleanSupplier condition) {
        waitUntil(() -> {
            // Each check first moves the main looper's clock on by 250 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return condition.getAsBoolean();
        });
    }

    private static PreferencesManager prefs() {
        return fdm().getPreferencesManager();
    }

    private static NotificationManager nm() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private AvatarFragment openAvatar(MainActivity main) {
        drawer(main, R.id.profile);
        // The profile screen's change-avatar button opens AvatarFragment, which becomes the top
        // fragment.
        tap(main.findViewById(R.id.profile_change_avatar));
        return (AvatarFragment) top(main);
    }

    /** Taps the avatar screen's button and the given line (1-based) of the photo menu. */
    private void choose(MainActivity main, int line) {
        tap(top(main).getView().findViewById(R.id.fab));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(line - 1);
        idle();
    }

    private Data.Notification addNotification(int id, String title) {
        Data.Notification n = new Data.Notification();
        n.id = id;
        n.title = title;
        n.description = "Во вторник с 9:00.";
        // body holds a date in the "yyyy-MM-dd'T'HH:mm:ss" form that Data.Notification expects.
        n.body = "2026-11-21T09:00:00";
        n.isNew = true;
        synchronized (server.data()) {
            // The data is changed under its own lock, as the other tests read it.
            server.data().account(1).notifications.add(n);
        }
        return n;
    }

    /** The phone's media store, as far as the camera hand-over asks it: a scanned file gets a content Uri. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // The same Uri comes back whatever method or argument is asked for.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
            return out;
        }

        public boolean onCreate() { return true; }
        /**
         * The remaining operations report no rows and no changes.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 40x60 RGB image. Its size is what the header check expects.
        ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static int resId(ImageView v) {
        Drawable d = v.getDrawable();
        // Gives 0 when there is no drawable, so the comparison fails and showsSoon keeps waiting.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    private static String size(ImageView v) {
        Drawable d = v.getDrawable();
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        // Gives an empty string for no drawable or one that is not a BitmapDrawable, such as a
        // resource placeholder.
        return b == null ? "" : b.getWidth() + "x" + b.getHeight();
    }
}
