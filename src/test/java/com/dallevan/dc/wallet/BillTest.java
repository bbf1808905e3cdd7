/*
 * Seeds eleven paid rides on the server, opens the bill screen from the wallet and checks the
 * paged list. The first page holds ten bills under the current month's header, and the footer
 * loads the eleventh. A refresh then reloads the first page, including a newer ride. tearDown
 * stops the server and calls AppStart.reset.
 */
package com.dallevan.dc.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dallevan.dc.R;
import com.dallevan.dc.activity.BillActivity;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;
import com.dallevan.dc.widget.StickyHeaderListView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 15: bills of eleven rides under this month's header; load more; pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class BillTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        AppStart.reset();
    }

    /**
     * Reads a field that may be private or belong to a library class; owner must be the class that
     * declares it.
     */
    private static Object field(Class<?> owner, Object of, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    @Test
    public void billsByMonthLoadMoreAndRefresh() throws Exception {
        for (int i = 0; i < 11; i++) {
            Wallets.ride(server, "1.00");
        }
        // a user's finger puts the window in touch mode, so the list is not scrolled to a selection
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Wallets.wallet().findViewById(R.id.layBill).performClick();
        BillActivity bill = AppStart.follow(BillActivity.class);
        StickyHeaderListView list = bill.findViewById(R.id.stickyListView);
        ListAdapter bills = list.getAdapter();
        AppStart.until(() -> bills.getCount() > 0);
        String texts = AppStart.texts(bill);
        // The month header is formatted as a two-digit month plus a suffix, followed by the
        // newline AppStart.texts adds.
        assertTrue(texts, texts.contains(new SimpleDateFormat("MM月").format(new Date()) + "\n"));
        assertTrue(texts, texts.contains("骑行消费\n已支付\n-1.00\n"));
        // Eleven rides but ten rows, because the first page holds ten.
        assertEquals(10, bills.getCount());

        // a second tap while the page loads asks for it no second time
        View footer = (View) field(StickyHeaderListView.class, list, "footer");
        // Two clicks in a row; the count settling at 11 rather than more shows the second click
        // asked for nothing.
        footer.performClick();
        footer.performClick();
        AppStart.until(() -> bills.getCount() > 10);
        // The extra 300 ms gives a duplicate page time to arrive before the count is checked.
        AppStart.idle(300);
        assertEquals(11, bills.getCount());

        // A ride with a distinct amount comes before the refresh, so the -2.50 text proves the
        // reloaded first page is fresh. The count returning to 10 shows only one page was loaded.
        Wallets.ride(server, "2.50");
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, bill.findViewById(R.id.swipeRefresh), "mListener")).onRefresh();
        AppStart.until(() -> bills.getCount() == 10);
        assertTrue(AppStart.texts(bill).contains("-2.50"));
    }
}
