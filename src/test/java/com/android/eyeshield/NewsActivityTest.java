/*
 * Tests NewsActivity's paged news feed against a local HTTP server whose address is passed in the
 * eyeshield.server system property. Fetching runs off the main thread while Robolectric's main
 * looper stays paused, so waitFor alternates real sleeps with looper time until a condition holds.
 * pullUp first reaches the true end of the list, then drags the pull-to-refresh layout upward to
 * request the next page. The tests cover several behaviours: pages of 5, 5 and 2 items lead to the
 * no-more state, and a batch joins the list only when the main looper runs. They also check that a
 * reused row drops the thumbnail it was loading, that no network shows a message, and that a page
 * with a non-object item fails without changing the list.
 */
package com.android.eyeshield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.eyeshield.news.NewsItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valbevio.eyeshield.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    private interface Condition {
        boolean met();
    }

    /**
     * Gives up after 400 rounds of 25 ms, about 10 s, and then asserts the condition once more, so
     * a timeout fails as an assertion.
     */
    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.met(); i++) {
            Thread.sleep(25);
            // The real sleep lets background threads progress; advancing the looper lets the
            // results they posted run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(condition.met());
    }

    private static List<NewsItem> items(NewsActivity activity) {
        return ReflectionHelpers.getField(activity, "newsItems");
    }

    private static String footer(NewsActivity activity) {
        return ((TextView) activity.findViewById(R.id.loadstate_tv)).getText().toString();
    }

    /** Scrolls to the end of the list, then pulls up past the footer and lets go. */
    private static void pullUp(final NewsActivity activity) throws InterruptedException {
        final RecyclerView list = activity.findViewById(R.id.news_list_view);
        // thumbnails arrive one by one and lengthen the list
        waitFor(() -> {
            // Scrolls as far as it can. A row whose item has a thumbnail URL but no drawable yet
            // may still grow the list, so that round reports not ready.
            list.scrollBy(0, 100000);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (!items(activity).get(list.getChildAdapterPosition(row)).getThumbUrl().isEmpty()
                        && ((ImageView) row.findViewById(R.id.news_image)).getDrawable() == null) {
                    return false;
                }
            }
            // Ready only when the list can scroll no further down.
            return !list.canScrollVertically(1);
        });
        View layout = activity.findViewById(R.id.pull_to_refresh_layout);
        long now = SystemClock.uptimeMillis();
        // Down at y 400, then moves up in 20 px steps to y 100, a 300 px drag. The footer must
        // read release_to_load before the up event starts loading.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 380; y >= 100; y -= 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        assertEquals(activity.getString(R.string.release_to_load), footer(activity));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void newsPagesLoadWithThumbnailsAndPullUpToTheEnd() throws Exception {
        server = StandIn.start();
        final NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // The first page holds five items, and the loading view is gone once they arrive.
        waitFor(() -> items(activity).size() == 5);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_discovery).getVisibility());
        final RecyclerView list = activity.findViewById(R.id.news_list_view);
        // The third child's title and source name, read as laid out before any scrolling.
        assertEquals("Night mode and sleep", ((TextView) list.getChildAt(2).findViewById(R.id.news_title)).getText().toString());
        assertEquals("Health weekly", ((TextView) list.getChildAt(2).findViewById(R.id.news_name)).getText().toString());
        waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.news_image)).getDrawable() instanceof BitmapDrawable);

        pullUp(activity);
        waitFor(() -> items(activity).size() == 10);
        // The second page is appended after the first; its first item has id 107.
        assertEquals(107, items(activity).get(5).getId());
        pullUp(activity);
        waitFor(() -> items(activity).size() == 12);
        pullUp(activity);
        // A third pull after twelve items finds nothing more. The footer goes back to
        // pullup_to_load after 2 s of looper time.
        waitFor(() -> activity.getString(R.string.load_no_more).equals(footer(activity)));
        assertEquals(12, items(activity).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(activity.getString(R.string.pullup_to_load), footer(activity));
    }

    @Test
    public void batchJoinsTheListOnTheMainThread() throws Exception {
        server = StandIn.start();
        final NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        waitFor(() -> items(activity).size() == 5);
        // Called directly to load the next page while the first is already shown.
        activity.fetchNews();
        // the worker is done once it has posted to the main thread, which has not run yet
        for (int i = 0; i < 160 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(25);
        }
        Thread.sleep(300);
        assertEquals(5, items(activity).size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, items(activity).size());
    }

    @Test
    public void reboundRowDropsTheThumbnailStillLoading() throws Exception {
        server = StandIn.start();
        final NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        waitFor(() -> items(activity).size() == 5);
        // the second entry comes without a thumbnail
        items(activity).get(1).setThumbUrl("");
        RecyclerView list = activity.findViewById(R.id.news_list_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder is bound to item 0 and then to item 1, so item 0's image load is still
        // running when the row is reused.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        // a second row loads the same thumbnail to show when it has come
        final RecyclerView.ViewHolder witness = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(witness, 0);
        // Once the witness row shows item 0's image, the load for the reused row has had time to
        // finish. It must not put that image on a row now showing item 1.
        waitFor(() -> ((ImageView) witness.itemView.findViewById(R.id.news_image)).getDrawable() != null);
        assertNull(((ImageView) row.itemView.findViewById(R.id.news_image)).getDrawable());
    }

    @Test
    public void withoutNetworkNothingIsFetched() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity put no_network in its loading view.
        shadowOf(cm).setActiveNetworkInfo(null);
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        assertEquals(activity.getString(R.string.no_network),
                ((TextView) activity.findViewById(R.id.loading_discovery)).getText().toString());
    }

    @Test
    public void batchWithAnItemThatIsNoObjectFailsAndLastParsedItemSetsTheCursor() throws Exception {
        // a service of its own: the first page ends on id 7, the second holds an item that is no object
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // A query containing lastID=1000000 gets the two-item page ending on id 7; any
                // other query gets a list whose second entry is a string.
                boolean first = exchange.getRequestURI().getQuery().contains("lastID=1000000");
                byte[] body = (first ? "{\"list\":[{\"id\":9,\"title\":\"a\"},{\"id\":7,\"title\":\"b\"}]}"
                        : "{\"list\":[{\"id\":5},\"broken\"]}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        fake.start();
        // Points the app at this server through the same property StandIn sets.
        System.setProperty("eyeshield.server", "http://127.0.0.1:" + fake.getAddress().getPort() + "/");
        try {
            final NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
            waitFor(() -> items(activity).size() == 2);
            // lastId takes the id of the last item, 7, rather than the largest, 9.
            assertEquals(7, (int) ReflectionHelpers.getField(activity, "lastId"));
            pullUp(activity);
            // The failed page shows load_fail and adds nothing, so even its valid item with id 5
            // is left out.
            waitFor(() -> activity.getString(R.string.load_fail).equals(footer(activity)));
            assertEquals(2, items(activity).size());
        } finally {
            // Stops at once, releasing the port even when an assertion fails.
            fake.stop(0);
        }
    }
}
