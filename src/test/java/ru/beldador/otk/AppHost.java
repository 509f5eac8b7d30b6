package ru.beldador.otk;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.ui.activities.AuthActivity;
import ru.beldador.otk.ui.activities.MainActivity;
import stub.PortalServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Hosts the app as a phone would (see README): the server stand-in from stubs/ on this machine, the otk.* settings
 * pointing at it, Retrofit calling back on the main looper, and the main looper idled until an answer has arrived.
 * Each test starts from a fresh install: the app's singletons are dropped and the server goes back to its seed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected static PortalServer server;
    private static final String[] SINGLETONS = {"ru.beldador.otk.data.managers.DataManager",
            "ru.beldador.countryclub.data.managers.DataManager", "ru.beldador.otk.data.managers.FullDataManager"};
    private static final String[] PRESENTERS = {"auth.AuthPresenter", "main.MainPresenter", "news.NewsPresenter",
            "counters.CountersPresenter", "zaiav.ZaiavPresenter", "market_zaiav.MarketZaiavPresenter",
            "soc_pay.SocPresenter", "profile.ProfilePresenter", "devices.DevicePresenter"};
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        if (server == null) {
            server = new PortalServer();
            server.start();
            PortalServer.pointAppAtIt(server.base());
        } else {
            server.reset();
        }
        for (String c : SINGLETONS) setStatic(Class.forName(c), "instance", null);
        setStatic(Picasso.class, "singleton", null);
        for (String p : PRESENTERS) {
            Class<?> c = Class.forName("ru.beldador.otk.mvp." + p);
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            setStatic(c, "ourInstance", ctor.newInstance());
        }
    }

    @After
    public void stopHost() {
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app itself
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** Starts the activity that the app asked for last, as the phone would. */
    @SuppressWarnings("unchecked")
    protected Activity next() throws ClassNotFoundException {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, as answers from the server arrive. */
    protected void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Waits for the server's state without running the main looper, so that the answers queue up there as on a busy
     * phone, then runs them all and whatever they start for a second.
     */
    protected void answeredTogether(BooleanSupplier onServer) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            synchronized (server.data()) {
                if (onServer.getAsBoolean()) break;
            }
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for the server");
            Thread.sleep(20);
        }
        Thread.sleep(300);
        letAnswersCome();
    }

    /** Runs the main looper for a second, so that whatever is under way has come back. */
    protected void letAnswersCome() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) idle();
    }

    /** Types into the field of the given activity. */
    protected void type(Activity a, int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
    }

    protected void tap(View v) {
        v.performClick();
        idle();
    }

    /** Signs in on AuthActivity as a user does and returns MainActivity once the account's general info has come. */
    protected MainActivity signIn(String email, String password) throws Exception {
        AuthActivity auth = launch(AuthActivity.class);
        type(auth, R.id.login_email_et, email);
        type(auth, R.id.login_password_et, password);
        tap(auth.findViewById(R.id.login_btn));
        MainActivity main = (MainActivity) next();
        waitUntil(() -> fdm().mGeneralInfoRes != null);
        idle();
        return main;
    }

    protected MainActivity signIn() throws Exception {
        return signIn("ivanov@mail.example", "secret1");
    }

    protected static FullDataManager fdm() {
        try {
            return FullDataManager.getInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected void drawer(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.navigation_view);
        nav.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    protected static Fragment top(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.activity_tabbar_containerFragments);
    }

    /** Every shown text under the view, one per line: what the user reads. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    protected static String screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    protected static void assertShown(Activity a, String text) {
        assertNotNull(a);
        waitFor(a, text);
    }

    private static void waitFor(Activity a, String text) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!screen(a).contains(text)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > deadline) fail("\"" + text + "\" not shown; screen:\n" + screen(a));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Sets the open MonthYearPickerDialog to the month (1..12) and year and presses its "Выбрать". */
    protected void pickMonth(FragmentActivity a, int month, int year) {
        idle();
        android.app.AlertDialog d = (android.app.AlertDialog) ((androidx.fragment.app.DialogFragment)
                a.getSupportFragmentManager().findFragmentByTag("MonthYearPickerDialog")).getDialog();
        ViewGroup row = (ViewGroup) firstPicker(d.getWindow().getDecorView()).getParent();
        ((android.widget.NumberPicker) row.getChildAt(0)).setValue(month);
        ((android.widget.NumberPicker) row.getChildAt(1)).setValue(year);
        tap(d.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
    }

    private static View firstPicker(View v) {
        if (v instanceof android.widget.NumberPicker) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = firstPicker(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** The phone has a default notification sound (Robolectric's MediaPlayer plays only sources it is told of). */
    @Before
    public void notificationSound() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo());
    }
}
