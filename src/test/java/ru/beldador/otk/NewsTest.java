/*
 * Robolectric tests of the news list, a single news item, and the drawer as reached from the news
 * screen. A list opened without an account shows the stub server's posts as title and date rows,
 * while signed-in tests add a post to server.data() or post bus events directly. Pictures are
 * checked through the resource id Robolectric records for each drawable, and settle runs first so
 * that image loads have arrived. Recorder listens on the shared bus for load start and end events
 * to capture the progress bar's visibility at each one. server.newsDown makes the news request
 * fail, to check that the screen still comes up empty.
 */
package ru.beldador.otk;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.beldador.otk.ui.Fragments.FragmentNewsChild;
import ru.beldador.otk.ui.Fragments.NewsF;
import ru.beldador.otk.ui.activities.AuthActivity;
import ru.beldador.otk.ui.activities.MainActivity;
import ru.beldador.otk.utils.BusProvider;
import stub.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The club's news list, one news item, the drawer from the news screen. */
public class NewsTest extends AppHost {
    /**
     * These are three posts' titles and dates, newest first, in the form texts renders the list.
     * The reload test prepends a fifth post to this string.
     */
    private static final String ROWS = "Открытие катка\n2026-11-25 10:00:00\nНовогодний праздник\n2026-11-20 12:30:00\n"
            + "График вывоза мусора\n2026-11-10 09:00:00\n";

    @Test
    public void listShowsTheClubsPostsInOrderWithDatesAndPictures() throws Exception {
        AuthActivity auth = launch(AuthActivity.class);
        tap(auth.findViewById(R.id.show_news_btn)); // news without an account
        MainActivity main = (MainActivity) next();
        ListView list = main.findViewById(R.id.fragment_news_listview);
        // Row text is checked before settle, so it must be present without waiting for pictures.
        assertEquals(ROWS, texts(list));
        settle();
        // The first two posts get loaded pictures in place of the placeholder. The third keeps
        // R.drawable.icon.
        assertNotEquals(R.drawable.icon, picture(list.getChildAt(0)));
        assertNotEquals(R.drawable.icon, picture(list.getChildAt(1)));
        assertEquals(R.drawable.icon, picture(list.getChildAt(2)));
        assertShown(main, "Новости");
    }

    @Test
    public void openingAgainReloadsWithoutDoublingAndShowsProgress() throws Exception {
        MainActivity main = signIn();
        // the account list and the paid services, asked for at sign-in, have come
        waitUntil(() -> fdm().mAllPersonalAccountsRes != null && !fdm().mPaidDictList.isEmpty());
        // The post goes in at index 0 with the newest date, so it should head the list. The list
        // is changed while holding the data object's monitor.
        Data.NewsPost post = new Data.NewsPost();
        post.id = 5;
        post.title = "Субботник";
        post.content = "<p>В субботу субботник.</p>";
        post.enabled = true;
        post.date = "2026-11-30T09:00:00";
        synchronized (server.data()) {
            server.data().news.add(0, post);
        }
        // The recorder is registered only around the drawer tap, so seen holds just that one
        // load's events. The expected [VISIBLE, GONE] means the bar was showing at start and
        // hidden at end.
        Recorder bar = new Recorder(main.findViewById(R.id.activity_tabbar_progressbar));
        BusProvider.INSTANCE.getInstance().register(bar);
        try {
            drawer(main, R.id.news);
        } finally {
            BusProvider.INSTANCE.getInstance().unregister(bar);
        }
        assertEquals(List.of(View.VISIBLE, View.GONE), bar.seen);
        String rows = "Субботник\n2026-11-30 09:00:00\n" + ROWS;
        ListView list = main.findViewById(R.id.fragment_news_listview);
        assertEquals(rows, texts(list));
        ((NewsF) top(main)).onRefresh();
        idle();
        assertEquals(rows, texts(list));
    }

    @Test
    public void tappingAPostShowsItWithWorkingLinksAndBackReturnsToTheList() {
        MainActivity main = launch(MainActivity.class);
        ListView list = main.findViewById(R.id.fragment_news_listview);
        // Position 1 is the second row, "Новогодний праздник".
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertTrue(top(main) instanceof FragmentNewsChild);
        View item = top(main).getView();
        assertTrue(texts(item).startsWith("Новогодний праздник\n2026-11-20 12:30:00\n"
                + "31 декабря в 18:00 на площади у клуба — ёлка и фейерверк. Программа праздника\n"));
        assertShown(main, "Новость");
        // Pictures arrive late, so settle runs before the item's picture is checked.
        settle();
        assertNotEquals(R.drawable.icon, picture(item));

        TextView text = item.findViewById(R.id.description);
        // The description is shown as text with link spans. Clicking the first URLSpan must start
        // an ACTION_VIEW intent for its address, which Robolectric records instead of opening.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        links[0].onClick(text);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://club.example/novosti/prazdnik", opened.getDataString());

        // The back button must pop back to NewsF and restore the "Новости" title.
        tap(main.findViewById(R.id.actionbar_back));
        assertTrue(top(main) instanceof NewsF);
        assertShown(main, "Новости");
    }

    @Test
    public void anItemWithoutPhotoShowsTheIcon() {
        MainActivity main = launch(MainActivity.class);
        // Posting the event straight to the bus opens the item without a list row. With null as
        // the second argument, the placeholder icon is what must be shown.
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenNewsChildFragment(
                "Вывоз мусора", null, "2026-11-19 10:00:00", "Вывоз в субботу."));
        idle();
        assertTrue(texts(top(main).getView()).startsWith("Вывоз мусора\n2026-11-19 10:00:00\nВывоз в субботу."));
        assertEquals(R.drawable.icon, picture(top(main).getView()));
    }

    @Test
    public void menuIconOpensTheDrawer() {
        MainActivity main = launch(MainActivity.class);
        tap(main.findViewById(R.id.actionbar_menu));
        DrawerLayout drawer = main.findViewById(R.id.navigation_drawer);
        // Robolectric draws no frames: step the drawer's slide as the phone's frames would.
        for (int i = 0; i < 30 && !drawer.isDrawerOpen(Gravity.LEFT); i++) {
            // Each round moves the slide on and lets 50 ms of posted work run. Thirty rounds cap
            // the wait at 1.5 s of looper time.
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void newsSiteDownGivesAnEmptyList() {
        // Set before launch, so the first load fails. The list must still get an adapter with zero
        // rows, and the progress bar must end up hidden.
        server.newsDown = true;
        MainActivity main = launch(MainActivity.class);
        ListView list = main.findViewById(R.id.fragment_news_listview);
        assertNotNull(list.getAdapter());
        assertEquals(0, list.getAdapter().getCount());
        assertShown(main, "Новости");
        assertEquals(View.GONE, main.findViewById(R.id.activity_tabbar_progressbar).getVisibility());
    }

    /** Lets Picasso's batched deliveries (sent after a delay on the paused clock) arrive. */
    private void settle() {
        // Twenty rounds each advance the paused main looper 300 ms and sleep 50 ms of real time,
        // so work on other threads can post its results back. In all this is 6 s of looper time
        // and about 1 s of wall time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The resource the row's or item's picture was made from: R.drawable.icon for the placeholder. */
    private static int picture(View v) {
        // v may be a list row or the item page, and both must contain listitem_news_image with a
        // drawable set.
        ImageView image = v.findViewById(R.id.listitem_news_image);
        assertNotNull(image.getDrawable());
        // A drawable not made from a resource reports a different id, so comparing against
        // R.drawable.icon tells the placeholder apart from a loaded picture.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** The progress bar's visibility when each load event has been handled by MainActivity. */
    public static class Recorder {
        final View bar;
        final List<Integer> seen = new ArrayList<>();

        Recorder(View bar) {
            this.bar = bar;
        }

        @Subscribe
        public void start(BusProvider.EventLoadStart e) {
            seen.add(bar.getVisibility());
        }

        @Subscribe
        public void end(BusProvider.EventLoadEnd e) {
            seen.add(bar.getVisibility());
        }
    }
}
