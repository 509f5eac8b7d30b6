/*
 * Checks the charges, payment, payment-history and social-payment pages of MainActivity against
 * figures seeded on the test server. Each test signs in, opens a page from the drawer, waits for a
 * known text, then reads the top fragment's views by id. Months are switched with pickMonth
 * through MonthYearPickerDialog, and years through an item list dialog. Payment tests read the
 * order the server recorded. Some change the seeded account info before signing in, so the app
 * loads the changed values.
 */
package ru.beldador.otk;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import ru.beldador.otk.ui.activities.MainActivity;
import ru.beldador.otk.ui.activities.WebActivity;
import stub.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Charges of a month, paying them, payments of a year, social payments. */
public class ChargesTest extends AppHost {

    /**
     * The first seeded account's info. Tests change it before open(), so the app reads the new
     * values at sign-in.
     */
    private Data.Info info() {
        return server.data().accounts.get(0).info;
    }

    /**
     * Looked up anew each time, because the top fragment changes as pages are opened.
     */
    private View page(MainActivity main) {
        return top(main).getView();
    }

    private MainActivity open(int item, String shown) throws Exception {
        MainActivity main = signIn();
        drawer(main, item);
        assertShown(main, shown);
        return main;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void chargesOfTheStoredMonthThenAnotherMonth() throws Exception {
        MainActivity main = open(R.id.charge, "Содержание жилья");
        View page = page(main);
        assertEquals("Ноябрь 2026", text(page, R.id.fragment_payments_tvCurrentMonth));
        TextView debt = page.findViewById(R.id.listitem_paymentsHeader_dolg);
        // The payable sum is the charge plus the debt: 2817.60 + 135.60 = 2953.20.
        assertEquals("135.60", debt.getText().toString());
        assertEquals(Color.RED, debt.getCurrentTextColor());
        assertEquals("2817.60", text(page, R.id.listitem_paymentsHeader_sumToPay));
        assertEquals("2953.20", text(page, R.id.listitem_paymentsHeader_oplachivaemayaSumma));
        ((ExpandableListView) page.findViewById(R.id.fragment_payments_ExpandableListView)).expandGroup(0);
        assertShown(main, "Содержание жилья\n1950.00\nДолг / переплата\n0.00\nТариф\n32.5\nЕдиница измерения\nм²\n"
                + "Начислено с учётом недопоставки\n1950.00\nПоставщик\nУК Сосновый\nК оплате\n1950.00\n");

        tap(page.findViewById(R.id.fragment_payments_tvCurrentMonth));
        pickMonth(main, 10, 2026);
        assertShown(main, "Октябрь 2026");
        assertFalse(texts(page).contains("Электроэнергия"));
        // Another month replaces the list and the header: its payable sum is 2085.60, and the debt
        // turns blue where it was red.
        assertEquals("2085.60", text(page, R.id.listitem_paymentsHeader_oplachivaemayaSumma));
        assertEquals(Color.BLUE, ((TextView) page.findViewById(R.id.listitem_paymentsHeader_dolg)).getCurrentTextColor());

        tap(page.findViewById(R.id.fragment_payments_tvCurrentMonth));
        pickMonth(main, 12, 2026);
        // A month that has not come yet is refused, and the label keeps the month shown before.
        assertShown(main, "Выбранный месяц ещё не наступил");
        assertEquals("Октябрь 2026", text(page, R.id.fragment_payments_tvCurrentMonth));
    }

    @Test
    public void monthWithNoAccrualsSaysSo() throws Exception {
        MainActivity main = open(R.id.charge, "Содержание жилья");
        tap(page(main).findViewById(R.id.fragment_payments_tvCurrentMonth));
        pickMonth(main, 9, 2026);
        assertShown(main, "Начисления за выбранный месяц не найдены");
    }

    /** Mode 1: the payable sum plus commission, edited by the user, goes to UnitellerPay; the page says unpaid. */
    @Test
    public void payOpensThePaymentPageWithTheEditedTotal() throws Exception {
        MainActivity main = open(R.id.charge, "Содержание жилья");
        tap(page(main).findViewById(R.id.fragment_pay_money));
        View pay = page(main);
        // The sum field starts with the payable amount without a trailing zero. The total adds the
        // 1.5% commission: 2953.2 × 1.015 = 2997.498, shown rounded as 2997.50.
        assertEquals("2953.2", text(pay, R.id.sum_pay));
        assertEquals("1.5 %", text(pay, R.id.procent));
        assertEquals("2997.50", text(pay, R.id.pay_summ));
        ((TextView) pay.findViewById(R.id.sum_pay)).setText("1000,5");
        assertEquals("1015.51", text(pay, R.id.pay_summ));
        ((TextView) pay.findViewById(R.id.sum_pay)).setText(".");
        assertEquals("0", text(pay, R.id.pay_summ));
        ((TextView) pay.findViewById(R.id.sum_pay)).setText("1000");
        assertEquals("1015.00", text(pay, R.id.pay_summ));

        tap(pay.findViewById(R.id.finish_btn));
        WebActivity web = (WebActivity) next();
        Data.Order order = server.data().orders.get(0);
        // The order carries the edited total, 1015.00, not the 2997.50 first shown.
        assertEquals(Arrays.asList("UnitellerPay", "1015.00"), Arrays.asList(order.method, order.total));
        assertEquals(server.base() + "pay/1",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void leavingBeforeThePaymentAnswerOpensNothing() throws Exception {
        MainActivity main = open(R.id.charge, "Содержание жилья");
        tap(page(main).findViewById(R.id.fragment_pay_money));
        // The click is not followed by idle(), so going back happens before the order's answer is
        // handled.
        page(main).findViewById(R.id.finish_btn).performClick();
        main.getSupportFragmentManager().popBackStackImmediate(); // back, before any answer can come
        // Waits until the server holds the order, then lets its answer run on the main looper
        // after the page has been left.
        answeredTogether(() -> server.data().orders.size() == 1);
        assertShown(main, "Содержание жилья");
        // No WebActivity was queued, so a late answer to a page already left opens nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void otherPaymentModePaysThroughTinkoff() throws Exception {
        // With payment mode 4 the app sends its order through the other payment method.
        info().paymentMode = 4;
        MainActivity main = open(R.id.charge, "Содержание жилья");
        tap(page(main).findViewById(R.id.fragment_pay_money));
        tap(page(main).findViewById(R.id.finish_btn));
        assertTrue(next() instanceof WebActivity);
        Data.Order order = server.data().orders.get(0);
        // Here the total stays the unedited 2997.50 beside the charge of 2953.2, and the seeded
        // organization code and claim number go along.
        assertEquals(Arrays.asList("TinkoffPay", "2997.50", "2953.2", "1000", "1000000001"),
                Arrays.asList(order.method, order.total, order.charge, order.organizationCode, order.claimPaidNumber));
    }

    @Test
    public void noPayButtonWhenPaymentsAreNotAllowed() throws Exception {
        // With payments not allowed, the pay button is GONE rather than just disabled.
        info().paymentAllowed = false;
        MainActivity main = open(R.id.charge, "Содержание жилья");
        assertEquals(View.GONE, page(main).findViewById(R.id.fragment_pay_money).getVisibility());
    }

    /**
     * Opens the year list and clicks the item whose text is the given year.
     */
    private void chooseYear(MainActivity main, String year) {
        tap(page(main).findViewById(R.id.fragment_paymentHistory_btnYear));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(year));
        idle();
    }

    @Test
    public void paymentsOfTheStoredYearThenAnotherYear() throws Exception {
        // Payments are grouped under a month heading, each as date, source and amount lines.
        MainActivity main = open(R.id.money, "Октябрь 2026\n2026-10-07\nПочта\n2700.00");
        assertShown(main, "Ноябрь 2026");
        chooseYear(main, "2025");
        assertShown(main, "Декабрь 2025\n2025-12-10\nКасса УК\n1800.00\nНоябрь 2025\n2025-11-12\nОнлайн-банк\n1750.50");
        // Choosing a year replaces the list, so no row of the other year is left.
        assertFalse(texts(page(main)).contains("2026-"));
    }

    @Test
    public void paymentsThatShareAMonthAreListedTogether() throws Exception {
        // Two payments of one month share a single heading, followed by the earlier month's
        // heading.
        open(R.id.money, "Ноябрь 2026\n2026-11-05\nОнлайн-банк\n2000.00\n2026-11-20\nКасса УК\n500.00\nОктябрь 2026");
    }

    @Test
    public void yearWithNoPaymentsShowsItsMessageAndAnEmptyList() throws Exception {
        MainActivity main = open(R.id.money, "Ноябрь 2026");
        chooseYear(main, "2024");
        assertShown(main, "Оплаты за выбранный период не найдены");
        RecyclerView list = page(main).findViewById(R.id.fragment_paymentHistory_listview);
        // The adapter is emptied, not just covered by the message.
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(texts(page(main)).contains("Ноябрь 2026"));
    }

    @Test
    public void socialPaymentsOfTheStoredMonthThenAnotherMonth() throws Exception {
        // Social payments of the stored month are listed as name and amount pairs.
        MainActivity main = open(R.id.harakt, "Компенсация ЖКУ (ветеран труда)\n850.00\nСубсидия на оплату ЖКУ\n1200.00");
        View page = page(main);
        assertEquals("Ноябрь 2026", text(page, R.id.fragment_payment_social_tvCurrentMonth));
        tap(page.findViewById(R.id.fragment_payment_social_tvCurrentMonth));
        pickMonth(main, 10, 2026);
        assertShown(main, "Октябрь 2026\nКомпенсация ЖКУ (ветеран труда)\n850.00");
        // The other month lists only its own entry, so a subsidy seen before must be gone.
        assertFalse(texts(page).contains("Субсидия"));

        tap(page.findViewById(R.id.fragment_payment_social_tvCurrentMonth));
        pickMonth(main, 12, 2026);
        // As on the charges page, a month not yet come is refused and the label is kept.
        assertShown(main, "Выбранный месяц ещё не наступил");
        assertEquals("Октябрь 2026", text(page, R.id.fragment_payment_social_tvCurrentMonth));
    }
}
