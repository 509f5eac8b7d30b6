/*
 * Covers the devices list, a device's stream, the camera opened by a bus event and the
 * extra-functions screen. Each test signs in, reaches the screen through the drawer or the event
 * bus and checks the shown text or the URL a WebView last loaded. Changes to server data are made
 * under a lock on server.data(), and server.dropped loses one request to check the error path.
 */
package ru.beldador.otk;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ru.beldador.otk.ui.Fragments.CamerasF;
import ru.beldador.otk.ui.Fragments.IngeneerF;
import ru.beldador.otk.ui.Fragments.OnlineVideoF;
import ru.beldador.otk.ui.activities.MainActivity;
import ru.beldador.otk.ui.activities.WebRTSPActivity;
import ru.beldador.otk.utils.BusProvider;
import stub.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Devices and cameras, the building's extra functions. */
public class DevicesTest extends AppHost {
    /**
     * Expected list text: each shown device adds its address and its note, each followed by a
     * newline.
     */
    private static final String DEVICES = "ул. Лесная, д. 1\nКамера у въезда\nул. Лесная, д. 1\nДетская площадка\n";

    @Test
    public void devicesListsTheAccountsCamerasAndPullToRefreshReloads() throws Exception {
        MainActivity main = signIn();
        drawer(main, R.id.devices);
        assertTrue(top(main) instanceof CamerasF);
        ListView list = main.findViewById(R.id.fragment_devices_listview);
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals(DEVICES, texts(list)); // the intercom (type 2) is left out
        assertShown(main, "Устройства");

        // A type 1 device, the same type the list shows, added to the user's current account.
        Data.Device gate = new Data.Device();
        gate.id = 409;
        gate.dictDeviceTypesId = 1;
        gate.houseAddress = "ул. Лесная, д. 1";
        gate.note = "Камера у шлагбаума";
        // The server's data is shared with the server thread, so it is changed under its lock.
        synchronized (server.data()) {
            server.data().account(server.data().user("ivanov@mail.example").currentAccountId).devices.add(gate);
        }
        ((CamerasF) top(main)).onRefresh();
        // Advances the main looper clock by three seconds so delayed work started by the refresh
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> list.getChildCount() == 3);
        assertEquals(DEVICES + "ул. Лесная, д. 1\nКамера у шлагбаума\n", texts(list));
    }

    @Test
    public void tappingADeviceShowsItsStream() throws Exception {
        MainActivity main = signIn();
        drawer(main, R.id.devices);
        ListView list = main.findViewById(R.id.fragment_devices_listview);
        waitUntil(() -> list.getChildCount() == 2);
        // The second row opens the stream of the device with id 403.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity stream = next();
        assertTrue(stream instanceof WebRTSPActivity);
        assertEquals(server.base() + "camera/403", loaded(stream.findViewById(R.id.web_view)));
    }

    @Test
    public void eventOpenCameraShowsTheBuildingCameraInTheMainScreen() throws Exception {
        MainActivity main = signIn();
        // Posting the event on the app's bus alone must put the online video fragment in the main
        // screen.
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenCamera());
        idle();
        assertTrue(top(main) instanceof OnlineVideoF);
        assertShown(main, "Камера");
        assertEquals(server.base() + "dop/camera", loaded(main.findViewById(R.id.online_video_webview)));
    }

    @Test
    public void extraFunctionsShowTheReadingsOpenTheBarrierAndTheCamera() throws Exception {
        MainActivity main = signIn();
        // Hidden in this flavour (HAVE_DOP_FUNC false); its item is run as a flavour that has it would.
        assertFalse(((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigation_view))
                .getMenu().findItem(R.id.ingeneer).isVisible());
        drawer(main, R.id.ingeneer);
        assertTrue(top(main) instanceof IngeneerF);
        ListView list = main.findViewById(R.id.fragment_controllers_listview);
        // Four readings are shown, each as name, value and unit lines.
        waitUntil(() -> list.getChildCount() == 4);
        assertEquals("Уличная температура\n-5.5\nC\nТемпература горячего водоснабжения\n62.0\nC\n"
                + "Напряжение электро сети \n228.0\nВольт\nДавление в сети холодного водоснабжения \n3.2\nАтм\n", texts(list));
        assertShown(main, "Дополнительные функции");

        tap(main.findViewById(R.id.open_barrier));
        // The first tap must reach the controller exactly once and be confirmed by a toast.
        waitUntil(() -> server.data().controller.gateOpenCount == 1);
        waitUntil(() -> " Открыт".equals(ShadowToast.getTextOfLatestToast()));
        // The gate request is lost, so the second tap must show an error and the open count stays
        // at 1.
        server.dropped = "vorota";
        tap(main.findViewById(R.id.open_barrier));
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Ошибка: "));
        assertEquals(1, server.data().controller.gateOpenCount);

        tap(main.findViewById(R.id.open_camera));
        Activity camera = next();
        assertTrue(camera instanceof WebRTSPActivity);
        assertEquals(server.base() + "dop/camera", loaded(camera.findViewById(R.id.web_view)));
    }

    /**
     * The URL that the shadow WebView recorded as last loaded.
     */
    private static String loaded(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }
}
