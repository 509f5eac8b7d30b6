/*
 * Robolectric tests of the paid-services section: choosing a service, ordering it, following the
 * orders, paying, and chatting. openMarket signs in, waits for fdm().mPaidDictList, and opens the
 * market drawer entry. chooseService builds on it by confirming a grid cell's dialog and waiting
 * for MarketCreateF's kind spinner. openList opens the MarketF history, and openClaim then opens
 * one row as MarketChildF. Results on the server side are read through ivanov() and paid(id), and
 * server.dropped names a request the stub server loses, to test how the error is reported.
 * pickPhoto and popupItem answer system UI that Robolectric does not drive itself.
 */
package ru.beldador.otk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import ru.beldador.otk.data.storage.models.ClaimModel;
import ru.beldador.otk.ui.Fragments.PayDetailsF;
import ru.beldador.otk.ui.Fragments.marketClaims.MarketChildF;
import ru.beldador.otk.ui.Fragments.marketClaims.MarketCreateF;
import ru.beldador.otk.ui.Fragments.marketClaims.MarketF;
import ru.beldador.otk.ui.Fragments.marketClaims.MessagePaidF;
import ru.beldador.otk.ui.activities.FullImageActivity;
import ru.beldador.otk.ui.activities.MainActivity;
import ru.beldador.otk.ui.activities.WebActivity;
import stub.Data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paid services (drawer "market"): choose, order, follow, pay and chat. */
public class PaidServicesTest extends AppHost {
    /**
     * These bytes are served as the picked picture. Files stored on the server and saved locally
     * are compared to them byte for byte.
     */
    private static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

    private MainActivity openMarket() throws Exception {
        MainActivity main = signIn();
        // The market entry's visibility is checked only after the preloaded service list has
        // arrived.
        waitUntil(() -> fdm().mPaidDictList.size() > 0);
        assertTrue(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.market).isVisible());
        drawer(main, R.id.market);
        assertShown(main, "Выберите тип услуги");
        return main;
    }

    /** Taps the service's cell and "Подать" in the dialog it asks; returns the order form's kind spinner. */
    private Spinner chooseService(MainActivity main, int position, String note) {
        GridView grid = main.findViewById(R.id.gridview);
        // The stub offers three services. Clicking before all three cells are laid out could miss
        // the requested position.
        waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 3);
        grid.performItemClick(grid.getChildAt(position), position, 0);
        idle();
        // The dialog's message is the chosen service's note, which the caller passes in as note.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Подать заявку", shadowOf(dialog).getTitle().toString());
        assertEquals(note, shadowOf(dialog).getMessage().toString());
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(top(main) instanceof MarketCreateF);
        Spinner spinner = main.findViewById(R.id.create_kind);
        // Returns only once both kinds of the chosen service have loaded.
        waitUntil(() -> spinner.getCount() == 2);
        return spinner;
    }

    private MainActivity openList() throws Exception {
        MainActivity main = openMarket();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE); // MarketF asks for it
        tap(main.findViewById(R.id.fragment_claim_history));
        assertTrue(top(main) instanceof MarketF);
        assertShown(main, "Заменить смеситель в ванной");
        return main;
    }

    private String list(MainActivity main) {
        return texts(top(main).getView());
    }

    /**
     * The row is found by its text among the laid-out children, and position and id are both
     * passed as i. If no visible row matches, it throws AssertionError.
     */
    private void tapRow(MainActivity main, String description) {
        ListView list = top(main).getView().findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(description)) {
                list.performItemClick(list.getChildAt(i), i, i);
                idle();
                return;
            }
        throw new AssertionError(description + " not listed");
    }

    private MainActivity openClaim(String description) throws Exception {
        MainActivity main = openList();
        tapRow(main, description);
        assertTrue(top(main) instanceof MarketChildF);
        return main;
    }

    private Data.Account ivanov() {
        return server.data().account(1);
    }

    private Data.Claim paid(long id) {
        for (Data.Claim c : ivanov().paidClaims) if (c.id == id) return c;
        return null;
    }

    /** Answers the gallery the screen started with a picture the content resolver serves. */
    private void pickPhoto(MainActivity main) {
        // The screen started a chooser for a result. Registering PHOTO's stream for the content
        // Uri and answering RESULT_OK with that Uri lets the app read those bytes.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(PHOTO));
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /** Taps an entry of the androidx popup menu that is shown last. */
    @SuppressWarnings("unchecked")
    private void popupItem(String title) throws Exception {
        // Popup windows are not inside the activity's view tree. WindowManagerGlobal keeps every
        // attached root in its private mViews list, read here by reflection, and the last entry is
        // taken as the latest popup.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field f = global.getClass().getDeclaredField("mViews");
        f.setAccessible(true);
        List<View> roots = (List<View>) f.get(global);
        ListView items = find(roots.get(roots.size() - 1));
        for (int i = 0; i < items.getCount(); i++)
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                // The click is sent by position with no row view, after finding the adapter item
                // whose text equals title. idle then lets the resulting reload run.
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        throw new AssertionError(title + " not in popup");
    }

    /**
     * Depth-first search that returns the first ListView under v, or null if there is none.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = find(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    @Test
    public void choosesServiceAndItsSubKindsLoad() throws Exception {
        MainActivity main = openMarket();
        assertShown(main, "Электромонтажные работы");
        Spinner kinds = chooseService(main, 0, "Установка и замена сантехники");
        assertEquals("Замена смесителя", kinds.getItemAtPosition(0));
        assertEquals("Установка унитаза", kinds.getItemAtPosition(1));
    }

    @Test
    public void gridWaitsForServicesNotYetPreloaded() throws Exception {
        MainActivity main = signIn();
        waitUntil(() -> fdm().mPaidDictList.size() > 0);
        fdm().mPaidDictList.clear(); // as if the preload had not answered yet
        drawer(main, R.id.market);
        // The market screen must fetch the services itself, and the grid must fill once all three
        // arrive.
        waitUntil(() -> fdm().mPaidDictList.size() == 3);
        chooseService(main, 2, "Вывоз крупногабаритного мусора");
    }

    @Test
    public void ordersServiceWithPhoto() throws Exception {
        MainActivity main = openMarket();
        Spinner kinds = chooseService(main, 1, "Розетки, выключатели, светильники");
        // Selecting the second kind is what makes the stored claim's kindName "Установка люстры"
        // and its price 1200.
        kinds.setSelection(1);
        type(main, R.id.create_description, "Повесить люстру в зале");
        tap(main.findViewById(R.id.create_photo));
        // Item 0 of the photo-source dialog starts the chooser that pickPhoto answers.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        pickPhoto(main);
        assertShown(main, "Фото прикреплено");
        tap(main.findViewById(R.id.create_send));
        assertShown(main, "Заявка сохранена");
        assertTrue(top(main) instanceof MarketF);
        assertShown(main, "Повесить люстру в зале");
        Data.Claim c = ivanov().paidClaims.get(ivanov().paidClaims.size() - 1);
        assertEquals("Установка люстры", c.kindName);
        assertEquals(1200, c.price, 0);
        // The photo travels as the first comment's exchange file and is compared byte for byte.
        assertArrayEquals(PHOTO, server.data().files.get(c.comments.get(0).exchangeFileId));
    }

    @Test
    public void paidOrderReachesPaidListNotFreeOne() throws Exception {
        MainActivity main = openMarket();
        chooseService(main, 2, "Вывоз крупногабаритного мусора");
        type(main, R.id.create_description, "Вывезти старый диван");
        tap(main.findViewById(R.id.create_send));
        waitUntil(() -> top(main) instanceof MarketF);
        waitUntil(() -> list(main).contains("Вывезти старый диван") && list(main).contains("Новая"));
        // Three paid claims means the two seeded ones plus the new one. The free claims, and the
        // zaiav list, must not gain it.
        assertEquals(3, ivanov().paidClaims.size());
        for (Data.Claim c : ivanov().claims) assertFalse(c.description.equals("Вывезти старый диван"));
        drawer(main, R.id.zaiav);
        assertShown(main, "Течёт кран на кухне");
        assertFalse(list(main).contains("Вывезти старый диван"));
    }

    @Test
    public void orderLostOnTheWayIsNotReportedSaved() throws Exception {
        MainActivity main = openMarket();
        chooseService(main, 2, "Вывоз крупногабаритного мусора");
        type(main, R.id.create_description, "Вывезти старый диван");
        // The stub server loses the create request, so the app must show an error rather than
        // "Заявка сохранена", and the count stays at 2.
        server.dropped = "CreateClaimPaid";
        tap(main.findViewById(R.id.create_send));
        assertShown(main, "Ошибка: ");
        assertFalse(screen(main).contains("Заявка сохранена"));
        assertEquals(2, ivanov().paidClaims.size());
    }

    @Test
    public void storedFlagsOutliveARefresh() throws Exception {
        MainActivity main = openList();
        // Claim 201's locally stored position and delete flags are changed and saved. After the
        // "Все" filter reloads the list, the stored model must still hold 99 and true.
        ClaimModel stored = fdm().getClaim("201").get(0);
        stored.setPositionFlag(99);
        stored.setDeleteFlag(true);
        fdm().setClaimPosition(stored);
        tap(main.findViewById(R.id.actionbar_settings));
        popupItem("Все");
        assertShown(main, "Заменить смеситель в ванной");
        ClaimModel refreshed = fdm().getClaim("201").get(0);
        assertEquals(99, refreshed.getPositionFlag());
        assertTrue(refreshed.getDeleteFlag());
    }

    @Test
    public void followsPaidClaimsAndCallsDispatcher() throws Exception {
        MainActivity main = openList();
        assertShown(main, "Заменить розетку в спальне");
        assertTrue(list(main).contains("Ожидает оплаты"));
        assertFalse(screen(main).contains("Вывезти старый шкаф"));
        // The dispatcher button must start ACTION_DIAL with the dispatcher's number, not place a
        // call.
        tap(main.findViewById(R.id.fragment_call_manager));
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+7 (495) 000-00-01", dial.getData().toString());
    }

    @Test
    public void statusFilterShowsOnlyThatStatus() throws Exception {
        MainActivity main = openList();
        assertShown(main, "Заменить розетку в спальне");
        tap(main.findViewById(R.id.actionbar_settings));
        popupItem("Выполнены");
        // Each filter change reloads the list, so the test waits for the filtered-out claim to
        // disappear before checking.
        waitUntil(() -> !list(main).contains("Заменить смеситель в ванной"));
        assertShown(main, "Заменить розетку в спальне");
        tap(main.findViewById(R.id.actionbar_settings));
        popupItem("Отклонены");
        waitUntil(() -> !list(main).contains("Заменить розетку в спальне"));
        tap(main.findViewById(R.id.actionbar_settings));
        popupItem("Все");
        assertShown(main, "Заменить смеситель в ванной");
        assertShown(main, "Заменить розетку в спальне");
    }

    @Test
    public void opensClaimAndPaysIt() throws Exception {
        MainActivity main = openClaim("Заменить смеситель в ванной");
        assertShown(main, "Исполнитель: ");
        assertShown(main, "Ожидает оплаты");
        Button pay = main.findViewById(R.id.claim_pay);
        // The button shows the price to two decimals. PayDetailsF then shows the same sum, not
        // editable, and a total of 1522.50, which is 22.50 above it and is the total the order
        // records.
        assertEquals("Оплатить 1500.00", pay.getText().toString());
        tap(pay);
        assertTrue(top(main) instanceof PayDetailsF);
        TextView sum = main.findViewById(R.id.sum_pay);
        assertEquals("1500.0", sum.getText().toString());
        assertFalse(sum.isEnabled());
        assertShown(main, "1522.50");
        tap(main.findViewById(R.id.finish_btn));
        WebActivity web = (WebActivity) next();
        // Finishing opens WebActivity on the stub server's pay/1 page.
        assertEquals(server.base() + "pay/1", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        Data.Order o = server.data().orders.get(0);
        assertEquals("UnitellerPay", o.method);
        assertEquals("1522.50", o.total);
        // The claim number is id 201 padded to six digits, "000201".
        assertEquals("000201", o.claimPaidNumber);
    }

    @Test
    public void paysThroughTinkoffInOtherPaymentModes() throws Exception {
        // Changing paymentMode to 4 before opening the claim switches the order's method to
        // TinkoffPay, with the same padded number.
        ivanov().info.paymentMode = 4;
        MainActivity main = openClaim("Заменить смеситель в ванной");
        tap(main.findViewById(R.id.claim_pay));
        tap(main.findViewById(R.id.finish_btn));
        assertTrue(next() instanceof WebActivity);
        assertEquals("TinkoffPay", server.data().orders.get(0).method);
        assertEquals("000201", server.data().orders.get(0).claimPaidNumber);
    }

    @Test
    public void closesAndDeclinesWithComment() throws Exception {
        MainActivity main = openClaim("Заменить розетку в спальне");
        assertShown(main, "Исполнитель: ");
        // Claim 202 has no pay button. Closing it sets status "8", while declining 201 sets "9"
        // and adds the reason as comment index 1.
        assertEquals(View.GONE, main.findViewById(R.id.claim_pay).getVisibility());
        tap(main.findViewById(R.id.claim_close));
        waitUntil(() -> top(main) instanceof MarketF);
        assertEquals("8", paid(202).status);
        assertShown(main, "Закрыта");
        tapRow(main, "Заменить смеситель в ванной");
        tap(main.findViewById(R.id.claim_decline));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) shadowOf(dialog).getView()).setText("Дорого");
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil(() -> top(main) instanceof MarketF);
        assertEquals("9", paid(201).status);
        assertEquals("Дорого", paid(201).comments.get(1).comment);
        assertShown(main, "Отклонена");
    }

    @Test
    public void chatsOnPaidClaim() throws Exception {
        MainActivity main = openClaim("Заменить смеситель в ванной");
        tap(main.findViewById(R.id.claim_comments));
        assertTrue(top(main) instanceof MessagePaidF);
        assertShown(main, "Стоимость согласована, ожидаем оплату");
        type(main, R.id.input, "Когда придёт мастер?");
        tap(main.findViewById(R.id.fab));
        waitUntil(() -> paid(201).comments.size() == 2);
        assertShown(main, "Когда придёт мастер?");

        tap(main.findViewById(R.id.fabFile));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Choosing a photo source asks for permissions, which Robolectric never answers. The test
        // grants them and calls onRequestPermissionsResult itself, with two GRANTED results.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        pickPhoto(main);
        waitUntil(() -> "Отправлено".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, paid(201).comments.size());
        assertArrayEquals(PHOTO, server.data().files.get(paid(201).comments.get(2).exchangeFileId));

        ListView chat = main.findViewById(R.id.chat_list);
        waitUntil(() -> chat.getChildCount() == 3);
        // The third chat row is the photo. Its download button opens FullImageActivity and saves a
        // file at the image URL kept in preferences, and that file must equal PHOTO.
        tap(chat.getChildAt(2).findViewById(R.id.download_btn));
        assertTrue(next() instanceof FullImageActivity);
        File saved = new File(Uri.parse(fdm().getPreferencesManager().getImage_url()).getPath());
        assertArrayEquals(PHOTO, Files.readAllBytes(saved.toPath()));

        // Two comments at once are each listed once; a lost one is reported.
        for (String text : new String[]{"Первый", "Второй"}) {
            type(main, R.id.input, text);
            // performClick, with no idling in between, sends both comments before either answer is
            // handled. Five comments on the server and five adapter rows show each was listed
            // once.
            main.findViewById(R.id.fab).performClick();
        }
        answeredTogether(() -> paid(201).comments.size() == 5);
        assertEquals(5, chat.getAdapter().getCount());
        // The comment request is lost, so an error toast must appear and the count must stay at 5.
        server.dropped = "CommentAbonentClaimPaid";
        type(main, R.id.input, "Третий");
        tap(main.findViewById(R.id.fab));
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Ошибка: "));
        assertEquals(5, paid(201).comments.size());

        // A photo the server refuses to take is not attached.
        server.dropped = null;
        // With the sessions cleared, the upload is answered with 401. Toasts are reset so
        // showedToast only sees later ones, and letAnswersCome lets any late answer arrive before
        // the final check.
        synchronized (server.data()) {
            server.data().sessions.clear();
        }
        ShadowToast.reset();
        tap(main.findViewById(R.id.fabFile));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        pickPhoto(main);
        waitUntil(() -> "Ошибка, код: 401".equals(ShadowToast.getTextOfLatestToast()));
        letAnswersCome();
        assertFalse(ShadowToast.showedToast("Отправлено"));
    }
}
