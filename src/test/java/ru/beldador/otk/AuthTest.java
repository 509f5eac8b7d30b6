/*
 * Runs the sign-in and registration screens through real activities, with AppHost's launch, type,
 * tap and next(), against the test server. Each outcome is checked in two places: on screen or in
 * toasts, and in server.data(). Empty sessions or an unchanged user count there prove that no
 * request went out. Setting server.dropped to a call name is used to lose that call on the way, so
 * the app's error path can be checked.
 */
package ru.beldador.otk;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.beldador.otk.ui.Fragments.NewsF;
import ru.beldador.otk.ui.activities.AuthActivity;
import ru.beldador.otk.ui.activities.MainActivity;
import ru.beldador.otk.ui.activities.RegisterAbonentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, news without an account and registration against the server stand-in. */
public class AuthTest extends AppHost {

    /**
     * The drawer header is where the signed-in account's name and address are expected; texts()
     * joins them one per line.
     */
    private static String header(MainActivity main) {
        return texts(((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0));
    }

    /**
     * Same steps as AppHost.signIn but stops after the tap, without waiting for MainActivity, so
     * failures that keep AuthActivity open can be checked.
     */
    private AuthActivity tapLogin(String email, String password) {
        AuthActivity auth = launch(AuthActivity.class);
        type(auth, R.id.login_email_et, email);
        type(auth, R.id.login_password_et, password);
        tap(auth.findViewById(R.id.login_btn));
        return auth;
    }

    @Test
    public void signInOpensNewsWithTheAccountInTheHeader() throws Exception {
        MainActivity main = signIn();
        // A successful sign-in lands on the news list first.
        assertTrue(top(main) instanceof NewsF);
        // Name and address come out as adjacent lines, because texts() puts each shown TextView on
        // its own line.
        assertTrue(header(main).contains("Иванов Иван Петрович\nпос. Сосновый, ул. Лесная, д. 1, кв. 12"));
    }

    @Test
    public void wrongPasswordShowsAnErrorAndStays() {
        // The password differs from the seeded one that signIn() uses, so the server refuses it.
        AuthActivity auth = tapLogin("ivanov@mail.example", "secret2");
        assertShown(auth, "Неверный e-mail или пароль");
        assertFalse(auth.isFinishing());
        // No intent was queued, so the app did not move on to MainActivity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(auth.findViewById(R.id.login_btn).isShown());
    }

    @Test
    public void emptyOrMalformedFieldsAreMarkedBeforeAnyRequest() {
        // Both fields fail the local checks: the email has no dot after the at sign, and the
        // password is empty.
        AuthActivity auth = tapLogin("ivanov@mail", "");
        TextInputLayout email = auth.findViewById(R.id.login_email_wrap), pass = auth.findViewById(R.id.login_password_wrap);
        assertEquals("Неверно введён e-mail", String.valueOf(email.getError()));
        assertEquals("Неверно введён пароль", String.valueOf(pass.getError()));
        assertEquals(Color.RED, ((EditText) auth.findViewById(R.id.login_email_et)).getCurrentTextColor());
        // No session on the server shows the checks stopped the request before it went out.
        assertTrue(server.data().sessions.isEmpty());
        // Fixing only the email clears its error, but the empty password still keeps the request
        // from being sent.
        type(auth, R.id.login_email_et, "ivanov@mail.example");
        tap(auth.findViewById(R.id.login_btn));
        assertFalse(email.isErrorEnabled());
        assertTrue(server.data().sessions.isEmpty());
    }

    @Test
    public void noNetworkSaysSo() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, ConnectivityManager reports no connection, which
        // NetworkStatusChecker reads as unavailable.
        shadowOf(cm).setActiveNetworkInfo(null);
        AuthActivity auth = tapLogin("ivanov@mail.example", "secret1");
        assertShown(auth, "Нет подключения к сети");
        assertTrue(server.data().sessions.isEmpty());
    }

    @Test
    public void newsWithoutAnAccountAndAnAccountItemLeadsToSignIn() throws Exception {
        AuthActivity auth = launch(AuthActivity.class);
        // The news button opens MainActivity without an account.
        tap(auth.findViewById(R.id.show_news_btn));
        MainActivity main = (MainActivity) next();
        assertTrue(top(main) instanceof NewsF);
        assertShown(main, server.data().news.get(0).title);
        // An account item in the drawer closes MainActivity and sends the user back to sign-in.
        drawer(main, R.id.charge);
        assertTrue(main.isFinishing());
        assertTrue(next() instanceof AuthActivity);
    }

    /**
     * Opens registration from the link on AuthActivity, fills all five fields and taps finish. It
     * returns at once, so each test waits for its own outcome.
     */
    private RegisterAbonentActivity register(String email, String pass, String pkod, String fam, String room) throws Exception {
        AuthActivity auth = launch(AuthActivity.class);
        tap(auth.findViewById(R.id.login_reg));
        RegisterAbonentActivity reg = (RegisterAbonentActivity) next();
        type(reg, R.id.login_email_et, email);
        type(reg, R.id.login_password_et, pass);
        type(reg, R.id.login_pkod_ed, pkod);
        type(reg, R.id.login_fam_et, fam);
        type(reg, R.id.login_room_et, room);
        tap(reg.findViewById(R.id.finish_btn));
        return reg;
    }

    @Test
    public void registerBindsTheAccountAndSignInThenWorks() throws Exception {
        // Payment code 3000000004 matches account 4 in the server's seed, which has no user bound
        // until this succeeds.
        RegisterAbonentActivity reg = register("sidorov@mail.example", "secret4", "3000000004", "Сидоров", "2");
        waitUntil(reg::isFinishing);
        assertTrue(ShadowToast.showedToast("Регистрация проведена"));
        assertEquals("sidorov@mail.example", server.data().account(4).user);
        MainActivity main = signIn("sidorov@mail.example", "secret4");
        assertTrue(header(main).contains("Сидоров Пётр Николаевич\nпос. Сосновый, ул. Лесная, д. 5, кв. 2"));
    }

    @Test
    public void takenEmailGoesOnToBind() throws Exception {
        // The email is taken but the password matches its owner, so the app goes on to bind
        // account 4 to that existing user.
        RegisterAbonentActivity reg = register("ivanov@mail.example", "secret1", "3000000004", "Сидоров", "2");
        waitUntil(reg::isFinishing);
        assertTrue(ShadowToast.showedToast("Email используется. Производится привязка абонента"));
        assertEquals("ivanov@mail.example", server.data().account(4).user);
    }

    @Test
    public void takenEmailWithAnotherPasswordIsRefused() throws Exception {
        // Taken email with a different password: the binding is refused and account 4 stays
        // without a user.
        register("ivanov@mail.example", "secret9", "3000000004", "Сидоров", "2");
        waitUntil(() -> ShadowToast.showedToast("Ошибка: Пользователь не зарегистрирован или введен неверный пароль "));
        assertNull(server.data().account(4).user);
    }

    @Test
    public void accountBindingLostOnTheWayIsNotReportedDone() throws Exception {
        // The binding call is lost, so the app must show an error instead of reporting success and
        // closing.
        server.dropped = "AddPersonalAccount";
        RegisterAbonentActivity reg = register("sidorov@mail.example", "secret4", "3000000004", "Сидоров", "2");
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Ошибка: "));
        assertFalse(ShadowToast.showedToast("Регистрация проведена"));
        assertFalse(reg.isFinishing());
        assertNull(server.data().account(4).user);
    }

    @Test
    public void unknownPaymentCodeIsNotFound() throws Exception {
        // A code the server does not know is reported as not found, and the screen stays open to
        // correct it.
        RegisterAbonentActivity reg = register("new@mail.example", "secret9", "9999999999", "Сидоров", "2");
        waitUntil(() -> ShadowToast.showedToast("Указанный лицевой счет не найден. Сверьте данные с квитанцией по оплате"));
        assertFalse(reg.isFinishing());
    }

    @Test
    public void eachValidationRuleShowsItsToast() throws Exception {
        // The user count taken before is compared at the end, to show no attempt reached the
        // server.
        int users = server.data().users.size();
        // Each step fixes the field that failed before, so the next rule is reached: a 5-character
        // password is short and 6 passes, and a 9-digit code is short while 10 digits pass.
        RegisterAbonentActivity reg = register("new@mail", "secret9", "3000000004", "Сидоров", "");
        assertEquals("Не корректный email", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.login_email_et, "new@mail.example");
        type(reg, R.id.login_password_et, "12345");
        tap(reg.findViewById(R.id.finish_btn));
        assertEquals("Короткий пароль", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.login_password_et, "123456");
        type(reg, R.id.login_pkod_ed, "300000000");
        tap(reg.findViewById(R.id.finish_btn));
        assertEquals("Короткий номер ЛС", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.login_pkod_ed, "3000000004");
        type(reg, R.id.login_fam_et, "");
        tap(reg.findViewById(R.id.finish_btn));
        assertEquals("Короткая фамилия", ShadowToast.getTextOfLatestToast());
        assertEquals(users, server.data().users.size());
    }
}
