/*
 * Tests that launch SplashScreen, move the main looper one second on so that its delayed hand-over
 * runs, and check the next started activity. That activity is AuthActivity when nothing is stored,
 * and MainActivity once a payment code is saved in preferences.
 */
package ru.beldador.otk;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

import ru.beldador.otk.ui.activities.AuthActivity;
import ru.beldador.otk.ui.activities.MainActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppHost {
    @Test
    public void freshInstallGoesToSignIn() throws Exception {
        launch(SplashScreen.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(next() instanceof AuthActivity);
    }

    @Test
    public void storedPaymentCodeGoesToMain() throws Exception {
        fdm().getPreferencesManager().setUserPlatKod("1000000001");
        launch(SplashScreen.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(next() instanceof MainActivity);
    }
}
