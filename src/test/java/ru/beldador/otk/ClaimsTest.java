/*
 * Runs the claims section of MainActivity against the test server from AppHost, acting through
 * taps, dialogs and activity results. It then checks both the screen and what the server's data
 * for account 1 recorded. claims() signs in, opens the claims drawer item and waits for a filled
 * list. open(), chat() and filter() build on that list to reach one claim, its comment chat or a
 * status-filtered list, so they must be called after claims() and, for chat(), with a claim text
 * that is on screen. Setting server.dropped names one request the server loses, which the failure
 * tests use to check that no success is reported and nothing is stored.
 */
package ru.beldador.otk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import ru.beldador.otk.data.storage.models.ClaimModel;
import ru.beldador.otk.ui.Fragments.claims.ClaimsChildF;
import ru.beldador.otk.ui.Fragments.claims.ClaimsCreateF;
import ru.beldador.otk.ui.Fragments.claims.ClaimsF;
import ru.beldador.otk.ui.Fragments.claims.MessageF;
import ru.beldador.otk.ui.activities.FullImageActivity;
import ru.beldador.otk.ui.activities.MainActivity;
import stub.Data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Claims (drawer "zaiav"): the list and its filter, the dispatcher call, a new claim, one claim, its chat. */
public class ClaimsTest extends AppHost {
    /**
     * Decoded once with flags 0; uploads, downloads and saved files are compared byte for byte
     * against this array.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=", 0);

    /**
     * Account 1 is the one whose claims the default signIn() shows, so tests that edit these
     * claims before calling claims() change what the list loads.
     */
    private Data.Account account() {
        return server.data().account(1);
    }

    /**
     * Linear search by id; a missing id fails the test with an AssertionError instead of returning
     * null, so later reads of status or comments never meet a null claim.
     */
    private Data.Claim claim(long id) {
        for (Data.Claim c : account().claims) if (c.id == id) return c;
        throw new AssertionError("no claim " + id);
    }

    /**
     * Waiting for a non-empty list as well as for ClaimsF lets callers look up rows at once; an
     * account with no claims would keep this wait from ever succeeding.
     */
    private MainActivity claims() throws Exception {
        MainActivity main = signIn();
        drawer(main, R.id.zaiav);
        waitUntil(() -> top(main) instanceof ClaimsF && list(main).getCount() > 0);
        return main;
    }

    /**
     * Reads the list from whatever fragment is on top, so the result is valid only while ClaimsF
     * is shown.
     */
    private static ListView list(MainActivity main) {
        return top(main).getView().findViewById(R.id.list);
    }

    /** The shown row of the list that holds the text. */
    private static View row(ListView lv, String text) {
        // Only rows laid out as children are searched, not every adapter position, so a row
        // scrolled out of view gives null.
        for (int i = 0; i < lv.getChildCount(); i++) if (texts(lv.getChildAt(i)).contains(text)) return lv.getChildAt(i);
        return null;
    }

    private void open(MainActivity main, String text) {
        // The row is looked up again after the wait because the list may rebuild its child views
        // in between.
        waitUntil(() -> row(list(main), text) != null);
        View r = row(list(main), text);
        // The position comes from getPositionForView, so the list's click listener gets the
        // adapter position of that row; the id argument is 0.
        list(main).performItemClick(r, list(main).getPositionForView(r), 0);
        // Waiting for the performer label as well as for ClaimsChildF makes sure the claim's
        // details have been filled in, not just that the fragment was pushed.
        waitUntil(() -> top(main) instanceof ClaimsChildF && texts(top(main).getView()).contains("Исполнитель"));
    }

    private void chat(MainActivity main, String claimText) {
        open(main, claimText);
        tap(main.findViewById(R.id.claim_comments));
        // The wait needs at least one chat row, so chat() works only for a claim that already has
        // comments.
        waitUntil(() -> top(main) instanceof MessageF && ((ListView) main.findViewById(R.id.chat_list)).getChildCount() > 0);
    }

    private void filter(MainActivity main, String title) {
        tap(main.findViewById(R.id.actionbar_settings));
        // The overflow menu opens as a popup window whose content is a ListView of MenuItem, taken
        // from the application's latest popup.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++)
            if (((MenuItem) menu.getItemAtPosition(i)).getTitle().toString().equals(title)) menu.performItemClick(null, i, i);
        waitUntil(() -> list(main).getCount() > 0);
    }

    @Test
    public void listShowsMyClaims() throws Exception {
        MainActivity main = claims();
        String row = texts(row(list(main), "Течёт кран на кухне"));
        // A row's text is the kind, status, description and creation time, each followed by a
        // newline; the stub account holds three claims.
        assertEquals("Сантехника\nВ работе\nТечёт кран на кухне\n2026-11-02 09:15\n", row);
        assertEquals(3, list(main).getCount());
    }

    @Test
    public void storedFlagsOutliveARefresh() throws Exception {
        MainActivity main = claims();
        // Local position and delete flags are set on the stored copy of claim 101; the "Все"
        // filter then reloads from the server, and the reload must merge into these flags instead
        // of overwriting them.
        ClaimModel stored = fdm().getClaim("101").get(0);
        stored.setPositionFlag(99);
        stored.setDeleteFlag(true);
        fdm().setClaimPosition(stored);
        filter(main, "Все");
        ClaimModel refreshed = fdm().getClaim("101").get(0);
        assertEquals(99, refreshed.getPositionFlag());
        assertTrue(refreshed.getDeleteFlag());
    }

    @Test
    public void filterMapsEachMenuItemToItsStatus() throws Exception {
        // Replaces the account's claims with seven, one per status code 1 to 7, each with its own
        // description so the filtered row can be identified.
        account().claims.clear();
        for (int s = 1; s <= 7; s++) {
            Data.Claim c = new Data.Claim();
            c.id = 900 + s;
            c.kindName = "Прочее";
            c.status = String.valueOf(s);
            c.description = "статус " + s;
            // Both times get the same string; s stays below 10, so the day keeps two digits.
            c.creationTime = c.changedTime = "2026-11-0" + s + "T10:00:00";
            account().claims.add(c);
        }
        MainActivity main = claims();
        String[] items = {"Новые", "В работе", "Уточнение", "Выполнены", "Возвращены", "Закрыты", "Отклонены"};
        // Menu item i must show only the claim with status i + 1. For example, "Закрыты" at index
        // 5 gives status "6", the code that the close test expects, and "Отклонены" gives "7", as
        // in the decline test.
        for (int i = 0; i < items.length; i++) {
            filter(main, items[i]);
            assertEquals(items[i], 1, list(main).getCount());
            assertTrue(items[i], texts(list(main)).contains("статус " + (i + 1)));
        }
        filter(main, "Все");
        assertEquals(7, list(main).getCount());
    }

    @Test
    public void serverErrorReachesTheList() throws Exception {
        MainActivity main = signIn();
        // Clearing the server's sessions after sign-in makes the saved token unknown, so the list
        // request is answered with 401 and the message carries that code.
        server.data().sessions.clear();
        drawer(main, R.id.zaiav);
        assertShown(main, "Ошибка, код: 401");
    }

    @Test
    public void callDialsDispatcherElseStoredManagerPhone() throws Exception {
        MainActivity main = claims();
        tap(main.findViewById(R.id.fragment_call_manager));
        // The first call uses the dispatcher phone from the general info loaded at sign-in.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+7 (495) 000-00-01", dial.getDataString());

        fdm().getPreferencesManager().setManagerPhone("+74950000099");
        // With the general info dropped, the tap must fall back to the manager phone stored in
        // preferences.
        fdm().mGeneralInfoRes = null;
        tap(main.findViewById(R.id.fragment_call_manager));
        assertEquals("tel:+74950000099", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    private void create(MainActivity main, String kind, String text) {
        tap(main.findViewById(R.id.fragment_new_claim));
        // Waiting for five spinner entries makes sure the claim kinds have arrived from the server
        // before one is chosen by its text; an unmatched name leaves the spinner's current
        // selection.
        waitUntil(() -> top(main) instanceof ClaimsCreateF && ((Spinner) main.findViewById(R.id.create_kind)).getCount() == 5);
        Spinner kinds = main.findViewById(R.id.create_kind);
        for (int i = 0; i < kinds.getCount(); i++) if (kind.equals(kinds.getItemAtPosition(i))) kinds.setSelection(i);
        type(main, R.id.create_description, text);
    }

    @Test
    public void createdClaimIsSavedAndListed() throws Exception {
        MainActivity main = claims();
        create(main, "Электрика", "Искрит розетка");
        tap(main.findViewById(R.id.create_send));
        assertShown(main, "Заявка сохранена");
        waitUntil(() -> top(main) instanceof ClaimsF && row(list(main), "Искрит розетка") != null);
        assertTrue(texts(row(list(main), "Искрит розетка")).startsWith("Электрика\nНовая\n"));
        Data.Claim c = account().claims.get(account().claims.size() - 1);
        // The server stores the kind id that matches the chosen name, here 2 for "Электрика".
        assertEquals(2, c.kindId);
    }

    @Test
    public void claimLostOnTheWayIsNotReportedSaved() throws Exception {
        MainActivity main = claims();
        create(main, "Электрика", "Искрит розетка");
        // The create request is lost, so the app must show an error, must not report the claim
        // saved, and the account keeps its three claims.
        server.dropped = "CreateClaim";
        tap(main.findViewById(R.id.create_send));
        assertShown(main, "Ошибка: ");
        assertFalse(screen(main).contains("Заявка сохранена"));
        assertEquals(3, account().claims.size());
    }

    @Test
    public void createdClaimCarriesItsPhoto() throws Exception {
        MainActivity main = claims();
        create(main, "Прочее", "Сломана скамейка");
        tap(main.findViewById(R.id.create_photo));
        // Item 0 of the photo dialog starts the picker; its result is then answered with a content
        // Uri whose stream the shadow resolver serves from PNG.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(PNG));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        assertShown(main, "Фото прикреплено");
        tap(main.findViewById(R.id.create_send));
        assertShown(main, "Заявка сохранена");
        waitUntil(() -> top(main) instanceof ClaimsF && row(list(main), "Сломана скамейка") != null);
        Data.Claim c = account().claims.get(account().claims.size() - 1);
        assertEquals(5, c.kindId);
        // The attached photo reaches the server as the new claim's first comment, whose file id
        // maps to the uploaded bytes.
        assertArrayEquals(PNG, server.data().files.get(c.comments.get(0).exchangeFileId));
    }

    @Test
    public void openClaimShowsDetailsAndEmployee() throws Exception {
        // The performer's avatar is served before the claim opens, so the details screen can load
        // it into its ImageView.
        server.data().avatars.put("smirnov@uk.example", PNG);
        MainActivity main = claims();
        open(main, "Течёт кран на кухне");
        String shown = texts(top(main).getView());
        assertTrue(shown, shown.startsWith("Сантехника\nВ работе\nТечёт кран на кухне\nИсполнитель: Смирнов Алексей\n"));
        ImageView avatar = main.findViewById(R.id.claim_employee_avatar);
        waitUntil(() -> {
            // The phone's clock runs on: Picasso hands finished images over in 200 ms batches.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // Compared by simple class name; the wait ends only once Picasso has swapped its own
            // drawable into the view.
            return avatar.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
    }

    @Test
    public void closeMakesTheClaimClosed() throws Exception {
        MainActivity main = claims();
        open(main, "Не горит свет в подъезде");
        tap(main.findViewById(R.id.claim_close));
        assertShown(main, "Заявка закрыта");
        waitUntil(() -> top(main) instanceof ClaimsF && row(list(main), "Не горит свет") != null
                && texts(row(list(main), "Не горит свет")).contains("Закрыта"));
        // Closing stores status "6" on claim 102 at the server.
        assertEquals("6", claim(102).status);
    }

    @Test
    public void declineSendsTheCommentAndShowsDeclined() throws Exception {
        MainActivity main = claims();
        open(main, "Течёт кран на кухне");
        tap(main.findViewById(R.id.claim_decline));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Сделал сам");
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertShown(main, "Заявка отклонена");
        waitUntil(() -> top(main) instanceof ClaimsF && row(list(main), "Течёт кран") != null
                && texts(row(list(main), "Течёт кран")).contains("Отклонена"));
        assertEquals("7", claim(101).status);
        // Claim 101 starts with two comments, so the decline reason becomes the third, at index 2.
        assertEquals("Сделал сам", claim(101).comments.get(2).comment);
    }

    @Test
    public void chatShowsOwnAndStaffComments() throws Exception {
        MainActivity main = claims();
        chat(main, "Течёт кран на кухне");
        String shown = texts(top(main).getView());
        // The user's own comments are shown under "Вы", staff comments under the employee's name.
        assertTrue(shown, shown.contains("Вы\nПрошу прийти после 18:00\n"));
        assertTrue(shown, shown.contains("Смирнов Алексей\nМастер придёт завтра в 18:30\n"));
        assertShown(main, "Комментарии к заявке №101");
    }

    @Test
    public void sentCommentStaysAfterReload() throws Exception {
        MainActivity main = claims();
        chat(main, "Течёт кран на кухне");
        type(main, R.id.input, "Жду мастера");
        tap(main.findViewById(R.id.fab));
        // Waits for the server to store the third comment before going back, so the reopened chat
        // must load it from the server.
        waitUntil(() -> claim(101).comments.size() == 3);
        assertEquals("Жду мастера", claim(101).comments.get(2).comment);
        tap(main.findViewById(R.id.actionbar_back));
        tap(main.findViewById(R.id.claim_comments));
        waitUntil(() -> top(main) instanceof MessageF && texts(top(main).getView()).contains("Вы\nЖду мастера\n"));
    }

    @Test
    public void quickCommentsAreListedOnceAndALostOneIsReported() throws Exception {
        MainActivity main = claims();
        chat(main, "Течёт кран на кухне");
        for (String text : new String[]{"Первый", "Второй"}) {
            type(main, R.id.input, text);
            // performClick skips any idling between the two sends, so both requests are
            // outstanding at once.
            main.findViewById(R.id.fab).performClick();
        }
        answeredTogether(() -> claim(101).comments.size() == 4);
        // The adapter must hold four comments after both answers arrive together, not a duplicated
        // or missing row.
        assertEquals(4, ((ListView) main.findViewById(R.id.chat_list)).getAdapter().getCount());

        server.dropped = "CommentAbonentClaim";
        type(main, R.id.input, "Третий");
        tap(main.findViewById(R.id.fab));
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Ошибка: "));
        // The lost third comment is reported by a toast and the server still has four comments.
        assertEquals(4, claim(101).comments.size());
    }

    /** The upload's file comes back on the claim, and its row offers the download. */
    private void assertAttached(MainActivity main) {
        // The "Отправлено" toast marks the end of the upload.
        waitUntil(() -> "Отправлено".equals(ShadowToast.getTextOfLatestToast()));
        // Claim 101 has two comments before the upload, so the file comment is at index 2.
        Data.Comment c = claim(101).comments.get(2);
        assertEquals("Приложен файл", c.comment);
        assertArrayEquals(PNG, server.data().files.get(c.exchangeFileId));
        ListView chat = main.findViewById(R.id.chat_list);
        waitUntil(() -> row(chat, "Приложен файл") != null);
        assertEquals(View.VISIBLE, row(chat, "Приложен файл").findViewById(R.id.download_btn).getVisibility());
    }

    /** Answers the system's permission prompt that the app raised last, as the user does. */
    private void answer(MainActivity main, boolean allow) {
        // The activity's next started intent must be the system permission request, whose extras
        // list the permission names asked for.
        Intent prompt = shadowOf(main).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", prompt.getAction());
        String[] names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        // Every asked permission gets the same answer; on allow, the application is also granted
        // them so later checks in the app pass.
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        shadowOf(main).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
    }

    @Test
    public void galleryPhotoIsAttachedOnceAllowed() throws Exception {
        MainActivity main = claims();
        // The app asks for permissions after sign-in; this prompt is denied so the gallery item
        // has to ask again.
        answer(main, false);
        chat(main, "Течёт кран на кухне");
        tap(main.findViewById(R.id.fabFile));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The gallery item raises a permission prompt first; only after it is allowed does the
        // chooser start.
        answer(main, true);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps an ACTION_PICK intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picked = Uri.parse("content://media/external/images/media/8");
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(PNG));
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertAttached(main);
    }

    @Test
    public void cameraPhotoIsAttached() throws Exception {
        // Permissions are granted up front, so no prompt comes between the dialog and the camera
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The public pictures directory is created so the app can make its output file there.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        MainActivity main = claims();
        chat(main, "Течёт кран на кухне");
        tap(main.findViewById(R.id.fabFile));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's work is stood in for by writing PNG to the path given in EXTRA_OUTPUT; the
        // result carries no data, so the app must read that file.
        Files.write(new File(out.getPath()).toPath(), PNG);
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        assertAttached(main);
    }

    @Test
    public void downloadShowsTheFileFullScreen() throws Exception {
        server.data().files.put("77", PNG);
        // The avatar bytes are not an image, so loading it later cannot yield a valid picture.
        server.data().avatars.put("smirnov@uk.example", new byte[]{1, 2, 3});
        // A staff comment with file id 77 gives the chat a row with a download button.
        Data.Comment k = new Data.Comment();
        k.comment = "Фото работ";
        k.time = "04-11-2026 (10:00:00)";
        k.exchangeFileId = "77";
        k.employee = "smirnov@uk.example";
        claim(101).comments.add(k);
        MainActivity main = claims();
        chat(main, "Течёт кран на кухне");
        ListView chat = main.findViewById(R.id.chat_list);
        tap(row(chat, "Фото работ").findViewById(R.id.download_btn));
        FullImageActivity full = (FullImageActivity) next();
        assertNotNull(((ImageView) full.findViewById(R.id.full_image_view)).getDrawable());
        // The downloaded file's location is kept in preferences as a Uri; its path must hold
        // exactly the served bytes.
        String saved = Uri.parse(fdm().getPreferencesManager().getImage_url()).getPath();
        assertArrayEquals(PNG, Files.readAllBytes(new File(saved).toPath()));

        // The claim opened again loads the employee's avatar anew, which leaves the file as it is.
        drawer(main, R.id.zaiav);
        open(main, "Течёт кран на кухне");
        // Waits for the avatar URL in preferences to be set, so the avatar load has run before the
        // saved image is checked again.
        waitUntil(() -> !fdm().getPreferencesManager().getEmployee_avatar_url().isEmpty());
        assertArrayEquals(PNG, Files.readAllBytes(new File(saved).toPath()));
    }
}
