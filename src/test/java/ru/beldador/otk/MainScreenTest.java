/*
 * Tests MainActivity's start, account switching, critical-version lockout, sign-out, back
 * handling, full image and file opening against the test server. Helpers stand in for phone
 * actions: restart() launches SplashScreen and returns the next started activity, leave() finishes
 * and tears down an activity through its Robolectric controller, and animate() lets the drawer
 * slide run. Tests change server data or cached FDM fields before a restart to force the app to
 * load them again, and check preferences, menu visibility, dialogs and toasts.
 */
package ru.beldador.otk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import ru.beldador.otk.data.managers.PreferencesManager;
import ru.beldador.otk.ui.Fragments.HistoryOplatF;
import ru.beldador.otk.ui.Fragments.NewsF;
import ru.beldador.otk.ui.Fragments.OplatF;
import ru.beldador.otk.ui.activities.AuthActivity;
import ru.beldador.otk.ui.activities.MainActivity;
import ru.beldador.otk.utils.BusProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's general info, account switch, sign-out, back, images and files. */
public class MainScreenTest extends AppHost {

    private static PreferencesManager prefs() {
        return fdm().getPreferencesManager();
    }

    private static Menu menu(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
    }

    private static String header(MainActivity main) {
        return texts(((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0));
    }

    /**
     * Advances the main looper's clock by ms milliseconds and runs what becomes due.
     */
    private static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The app started again from its launcher, as the user does. */
    private Activity restart() throws Exception {
        // The splash screen's delayed hand-off runs within the one second advanced here.
        launch(SplashScreen.class);
        idleFor(1000);
        return next();
    }

    /** What the phone does with an activity that the user left: finishes, stops and destroys it. */
    private static void leave(Activity a) {
        a.finish();
        // The activity's ActivityController is read from the shadow's private "controller" field
        // to drive its lifecycle to the end.
        ActivityController<?> c = ReflectionHelpers.getField(shadowOf(a), "controller");
        c.pause().stop().destroy();
    }

    /** Lets the drawer's slide run: the frames of a second, each drawn as the screen does. */
    private static void animate(Activity a) {
        View root = a.getWindow().getDecorView();
        // An off-screen bitmap the size of the decor view to draw into.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 steps of 16 ms cover 960 ms; drawing after each step lets draw-driven animation move
        // on.
        for (int i = 0; i < 60; i++) {
            idleFor(16);
            root.draw(canvas);
        }
    }

    private static String dialogText(Dialog d) {
        return texts(d.getWindow().getDecorView());
    }

    @Test
    public void nextStartSignsInAgainAndLoadsTheGeneralInfo() throws Exception {
        MainActivity first = signIn();
        // Waiting for the paid dictionary makes sure the first start's loading is done before
        // leaving.
        waitUntil(() -> !fdm().mPaidDictList.isEmpty());
        leave(first);
        synchronized (server.data()) {
            // Without sessions the restart has to sign in again, and month 12 tells whether fresh
            // general info was stored.
            server.data().sessions.clear();
            server.data().account(1).info.calculationMonth = 12;
        }
        // Clearing the cached info lets the wait below prove that the restart reloaded it.
        fdm().mGeneralInfoRes = null;
        fdm().mPaidDictList.clear();
        MainActivity main = (MainActivity) restart();
        waitUntil(() -> fdm().mGeneralInfoRes != null && !fdm().mPaidDictList.isEmpty());
        assertEquals("12", prefs().getCurrentMonth());
        assertEquals("2026", prefs().getCurrentYear());
        assertTrue(menu(main).findItem(R.id.zaiav).isVisible());
        assertTrue(menu(main).findItem(R.id.market).isVisible());
        assertFalse(menu(main).findItem(R.id.checkUpdate).isVisible());
        assertEquals(View.VISIBLE, main.findViewById(R.id.change_user).getVisibility());
    }

    @Test
    public void oneAccountHidesTheSwitch() throws Exception {
        MainActivity main = signIn("petrova@mail.example", "secret2");
        assertEquals(View.GONE, main.findViewById(R.id.change_user).getVisibility());
    }

    @Test
    public void criticalVersionLeavesOnlyTheUpdate() throws Exception {
        // Version 2 counts as critical, so only the update item stays visible.
        server.data().account(1).info.androidCriticalVersion = 2;
        MainActivity main = signIn();
        for (int id : new int[]{R.id.news, R.id.charge, R.id.money, R.id.counters, R.id.harakt, R.id.zaiav, R.id.market})
            assertFalse(menu(main).findItem(id).isVisible());
        assertTrue(menu(main).findItem(R.id.checkUpdate).isVisible());
        String store = "market://details?id=" + main.getPackageName();
        String web = "https://play.google.com/store/apps/details?id=" + main.getPackageName();
        // With activity checks on, starting an intent that no app resolves fails, so the test
        // controls which apps exist.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only a browser answers at first, so the update falls back to the web page; once the
        // store URL is answered, it is preferred.
        answers(web, "browser");
        drawer(main, R.id.checkUpdate);
        assertEquals(web, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        answers(store, "store");
        drawer(main, R.id.checkUpdate);
        assertEquals(store, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** Installs an app that answers ACTION_VIEW of the url. */
    private static void answers(String url, String app) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // A made-up package and activity name, enough for the package manager to resolve the
        // intent.
        info.activityInfo.packageName = "example." + app;
        info.activityInfo.name = "example." + app + ".View";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    @Test
    public void failedGeneralInfoReturnsToSignIn() throws Exception {
        leave(signIn());
        // The port is kept so the server returns on it even when an assertion fails.
        int port = server.port();
        server.stop();
        try {
            MainActivity main = (MainActivity) restart();
            assertTrue(next() instanceof AuthActivity);
            // With the server down, the general info fails, so the restart goes to sign-in,
            // finishes MainActivity, clears the stored code and shows the connection toast.
            assertTrue(main.isFinishing());
            assertEquals("", prefs().getUserPlatKod());
            assertTrue(ShadowToast.showedToast("Ошибка соединения с сервером, попробуйте позже"));
        } finally {
            server.start(port);
        }
    }

    @Test
    public void switchingTheAccountShowsItsData() throws Exception {
        MainActivity main = signIn();
        waitUntil(() -> fdm().mAllPersonalAccountsRes != null);
        tap(main.findViewById(R.id.change_user));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogText(dialog).contains("пос. Сосновый, ул. Лесная, д. 1, кв. 12\nпос. Сосновый, ул. Озёрная, д. 7"));
        // The controller is taken before switching so that, once the activity is recreated,
        // controller.get() returns the new instance.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        // Row 1 of the dialog is the second address; the wait then needs both the new activity and
        // the server's current account set to 2.
        shadowOf(dialog.getListView()).performItemClick(1);
        idle();
        assertTrue(ShadowToast.showedToast("Выбран адрес: пос. Сосновый, ул. Озёрная, д. 7"));
        waitUntil(() -> controller.get() != main && server.data().user("ivanov@mail.example").currentAccountId == 2);
        MainActivity now = (MainActivity) controller.get();
        assertTrue(header(now).contains("пос. Сосновый, ул. Озёрная, д. 7"));
        drawer(now, R.id.charge);
        assertShown(now, "Содержание территории");
        // The second account's data must replace the first one's, so items of account 1 no longer
        // appear.
        assertFalse(texts(top(now).getView()).contains("Электроэнергия"));
        drawer(now, R.id.zaiav);
        assertShown(now, "Покрасить скамейку");
        assertFalse(texts(top(now).getView()).contains("Течёт кран на кухне"));
    }

    @Test
    public void signOutForgetsTheAccountAndTheNextStartAsksToSignIn() throws Exception {
        MainActivity main = signIn();
        drawer(main, R.id.exit);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogText(dialog).contains("Выход: Вы уверены?"));
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming sign-out finishes the activity and clears the stored code, email and
        // password.
        assertTrue(main.isFinishing());
        assertEquals("", prefs().getUserPlatKod());
        assertEquals("", prefs().getEmail());
        assertEquals("", prefs().getPass());
        Activity next = restart();
        assertTrue(next instanceof AuthActivity);
        // The sign-in email field is empty on the next start.
        assertEquals("", texts(next.findViewById(R.id.login_email_et)).trim());
    }

    @Test
    public void backClosesTheDrawerThenTheScreensThenAsks() throws Exception {
        MainActivity main = signIn();
        DrawerLayout drawer = main.findViewById(R.id.navigation_drawer);
        tap(main.findViewById(R.id.actionbar_menu));
        animate(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Back first closes an open drawer before any screen is popped.
        main.onBackPressed();
        animate(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        drawer(main, R.id.charge);
        drawer(main, R.id.money);
        assertTrue(top(main) instanceof HistoryOplatF);
        main.onBackPressed();
        idle();
        // Each further back pops one screen, from payment history to payments to news, and the
        // last one asks to exit.
        assertTrue(top(main) instanceof OplatF);
        main.onBackPressed();
        idle();
        assertTrue(top(main) instanceof NewsF);
        main.onBackPressed();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogText(dialog).contains("Выход: Вы уверены?"));
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(main.isFinishing());
        // Exiting by back keeps the stored code, unlike sign-out.
        assertEquals("1000000001", prefs().getUserPlatKod());
    }

    private static int pixel(ImageView view) {
        // The colour at (5, 5), or 0 while the view has no BitmapDrawable, so a wait on it keeps
        // going until the image is in.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5) : 0;
    }

    /** The server's picture of the i-th news post: its URL, its bytes and the colour it shows. */
    private static String picture(int i) {
        // The post's media id gives the file name under the news media path.
        return server.base() + "news/media/file/" + server.data().news.get(i).mediaId + ".png";
    }

    private static byte[] bytes(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static int colour(String url) throws Exception {
        // Decodes the bytes the server serves and samples the same pixel as pixel() does.
        byte[] b = bytes(url);
        return BitmapFactory.decodeByteArray(b, 0, b.length).getPixel(5, 5);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fullImageShowsTheUrlOrTheLastDownloadedFile() throws Exception {
        signIn();
        String url = picture(0), other = picture(1);
        // The URL is posted with spaces around it, and the intent's "ImageUrl" extra must hold it
        // without them.
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenFullImage(" " + url + " "));
        assertEquals(url, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra("ImageUrl"));
        Activity full = next();
        ImageView image = full.findViewById(R.id.full_image_view);
        int colour = colour(url);
        waitUntil(() -> {
            idleFor(250);
            return pixel(image) == colour;
        });
        leave(full);
        server.data().files.put("9", bytes(other));
        // The downloaded file opens the full image screen, which must show that file and not the
        // earlier URL; the two pictures' colours differ, so the check can tell them apart.
        fdm().downloadsFile("9");
        ImageView file = next().findViewById(R.id.full_image_view);
        assertEquals(colour(other), pixel(file));
        assertTrue(colour(other) != colour);
    }

    @Test
    public void openFileHandsTheUrlToAnotherApp() throws Exception {
        MainActivity main = signIn();
        String url = server.base() + "countryclub/api/Download/GetFileById?id=9";
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenFile(url));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
        // No component is set, so the system chooses the app that views the URL.
        assertNull(intent.getComponent());
    }
}
