/*
 * Robolectric tests that drive the meter screens of MainActivity through helpers inherited from
 * AppHost, then check both the views and the stub server's data. Each test starts from
 * openCounters, which signs in and opens the counters drawer entry. enterColdWater fills the first
 * row of the entry list and taps Save, and december reads back from server.data() whatever reading
 * was stored for month 12 of 2026. The history tests tap the current-month label to pick another
 * month, then check the CountersHistoryF text, a refusal for a month not yet come, and the toast
 * for a month with no readings.
 */
package ru.beldador.otk;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.beldador.otk.ui.Fragments.CountersHistoryF;
import ru.beldador.otk.ui.activities.MainActivity;
import stub.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Entering this month's meter readings and seeing a past month's. */
public class MetersTest extends AppHost {
    /**
     * This is the first meter's row as the entry screen shows it before anything is entered.
     * openCounters waits for it, and the refusal test checks it is still there afterwards.
     */
    private static final String COLD_LAST = "Холодное водоснабжение\nСчётчик № ХВ-123456\nПоследнее показание: 123 м³ от 2026-10-20";

    /**
     * Waiting for COLD_LAST ensures the meter list has loaded before any test touches a row.
     */
    private MainActivity openCounters() throws Exception {
        MainActivity main = signIn();
        drawer(main, R.id.counters);
        assertShown(main, COLD_LAST);
        return main;
    }

    /** Types into the first meter's field and taps Save, which the edit has shown. */
    private View enterColdWater(MainActivity main, String value) {
        View page = top(main).getView();
        View save = page.findViewById(R.id.fragment_enterPU_save);
        // Save starts hidden. Checking GONE before the edit and VISIBLE after it shows that the
        // text change is what reveals the button.
        assertEquals(View.GONE, save.getVisibility());
        // Adapter position 0 is the cold-water meter, so its new-value field is the one filled.
        RecyclerView list = page.findViewById(R.id.fragment_enterPU_listview);
        ((EditText) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.listitem_puenter_new)).setText(value);
        assertEquals(View.VISIBLE, save.getVisibility());
        tap(save);
        return page;
    }

    /** The reading stored for the month the entry screen names. */
    private Data.Reading december(long meterId) {
        // Searches the first account's meters for meterId, then that meter's readings for 2026-12.
        // Null means either the meter or the month is missing.
        for (Data.Meter m : server.data().accounts.get(0).meters)
            if (m.id == meterId)
                for (Data.Reading r : m.readings) if (r.year == 2026 && r.month == 12) return r;
        return null;
    }

    @Test
    public void enteredReadingIsSavedAndComesBackAsTheLast() throws Exception {
        MainActivity main = openCounters();
        View page = top(main).getView();
        assertTrue(texts(page).startsWith("Ввод показаний за Декабрь 2026\n"));
        enterColdWater(main, "130.5");
        assertShown(main, "Показания сохранены");
        // The stored value must be exactly 130.5 (delta 0). Meter 302 gets no December reading, so
        // only the edited row was sent.
        assertEquals(130.5, december(301).value, 0);
        assertEquals(null, december(302));
        // The last-reading line now shows the new value, with its date left open. The next
        // assertion confirms the old 123 has gone from the page.
        assertShown(main, "Последнее показание: 130.5 м³ от ");
        assertFalse(texts(page).contains("123 м³"));
    }

    @Test
    public void readingBelowTheLastIsRefusedWithTheServersReason() throws Exception {
        MainActivity main = openCounters();
        // The server refuses 100 because it is below the last reading of 123. Its message, which
        // quotes 123.0, is shown as is, nothing is stored for December, and the row keeps its old
        // last reading.
        View page = enterColdWater(main, "100");
        assertShown(main, "Показание не может быть меньше предыдущего (123.0)");
        assertEquals(null, december(301));
        assertTrue(texts(page).contains(COLD_LAST));
    }

    @Test
    public void pastMonthShowsItsReadingsAndAnotherCanBePicked() throws Exception {
        MainActivity main = openCounters();
        // Tapping the month label opens the month picker. Picking October 2026 replaces the entry
        // screen with CountersHistoryF.
        tap(top(main).getView().findViewById(R.id.fragment_enterPU_tvCurrentMonth));
        pickMonth(main, 10, 2026);
        assertTrue(top(main) instanceof CountersHistoryF);
        // Each meter is listed as its name and number, then its value and date, with a blank line
        // between meters.
        assertShown(main, "Показания за Октябрь 2026\nХолодное водоснабжение, счётчик № ХВ-123456\n123 м³ от 2026-10-20\n\n"
                + "Горячее водоснабжение, счётчик № ГВ-654321\n84 м³ от 2026-10-20\n\n"
                + "Электроэнергия, счётчик № Э-778899\n4620 кВт·ч от 2026-10-21");

        // The page view is captured once and reused. For the later assertions to hold, the same
        // view must be updated in place, because a replaced fragment would leave this view still
        // showing October.
        View page = top(main).getView();
        tap(page.findViewById(R.id.fragment_enterPU_tvCurrentMonth));
        pickMonth(main, 12, 2025);
        // December 2025 holds only the cold-water reading.
        assertShown(main, "Показания за Декабрь 2025\nХолодное водоснабжение, счётчик № ХВ-123456\n110 м³ от 2025-12-20");
        assertFalse(texts(page).contains("2026-10"));

        tap(page.findViewById(R.id.fragment_enterPU_tvCurrentMonth));
        pickMonth(main, 12, 2026);
        // December 2026 is refused as not yet come, and the page stays on December 2025.
        assertShown(main, "Выбранный месяц ещё не наступил");
        assertTrue(texts(page).startsWith("Показания за Декабрь 2025\n"));
    }

    @Test
    public void monthWithNoReadingsSaysSo() throws Exception {
        MainActivity main = openCounters();
        tap(top(main).getView().findViewById(R.id.fragment_enterPU_tvCurrentMonth));
        pickMonth(main, 11, 2025);
        // The empty month is reported by a toast, so the test waits for it. The page is then left
        // with only its heading line.
        waitUntil(() -> "Показания за Ноябрь 2025 не найдены.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Показания за Ноябрь 2025\n", texts(top(main).getView()));
    }
}
