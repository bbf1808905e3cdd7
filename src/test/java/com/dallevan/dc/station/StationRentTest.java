/*
 * Signs a user in at a location set through the amap.location property, opens the station screen
 * from Home and rents a lock, checking the gates met on the way. The nearest station shown depends
 * on that location, and tearDown clears the property again. Helpers pick a station from the list
 * dialog, tap a lock in the grid and wait for a dialog with a given text. They all poll through
 * Rider.waitFor because the server answers on background threads.
 */
package com.dallevan.dc.station;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevan.dc.MyApplication;
import com.dallevan.dc.R;
import com.dallevan.dc.activity.ForegiftActivity;
import com.dallevan.dc.activity.HomeActivity;
import com.dallevan.dc.activity.StationActivity;
import com.dallevan.dc.ride.Rider;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;
import com.dallevan.dc.start.ReceiverContextShadow;
import com.dallevan.dc.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 29: the nearest dock station, another one picked, a lock rented with the SMS code; the
 * identity and deposit gates on the way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReceiverContextShadow.class)
public class StationRentTest {
    private ApiServer server;
    /**
     * Set by openStations; the other helpers all read this screen, so openStations must run first.
     */
    private StationActivity station;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
        System.setProperty("amap.location", "30.2600,120.1540,10"); // 230 m from 断桥站
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        Rider.tearDown();
        System.clearProperty("amap.location");
    }

    private void openStations(String phone) throws Exception {
        ActivityController<HomeActivity> home = Rider.signIn(phone);
        // The station screen is opened only after a location has arrived, since the nearest
        // station depends on it.
        Rider.waitFor(() -> AppState.lastLocation != null, "located");
        home.get().findViewById(R.id.laySite).performClick();
        station = Rider.open(home, StationActivity.class).get();
        Rider.waitFor(() -> text(R.id.tvPosition).length() > 0, "nearest station");
    }

    private String text(int id) {
        return ((TextView) station.findViewById(id)).getText().toString();
    }

    private void pick(String name) throws Exception {
        station.findViewById(R.id.btnSelect).performClick();
        Rider.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, "stations");
        ListView names = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < names.getCount(); i++) {
            // Clicks every row whose text equals the name; the wait that follows then holds until
            // the screen shows that name.
            if (name.equals(names.getItemAtPosition(i))) {
                names.performItemClick(null, i, i);
            }
        }
        Rider.waitFor(() -> name.equals(text(R.id.tvPosition)), name);
    }

    private void tapLock(int position) {
        GridView locks = station.findViewById(R.id.gridview);
        // Only position and id are used here, so no item view is passed.
        locks.performItemClick(null, position, position);
    }

    private Dialog dialog(String shows) throws Exception {
        // Returns whichever dialog is latest once some dialog's text contains the given words.
        Rider.waitFor(() -> Rider.dialogText().contains(shows), shows);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void lockIsRentedWithTheSmsCodeAfterTheIdentityIsBound() throws Exception {
        openStations(AppStart.PHONE);
        // The nearest station has no bikes, so the test picks another station for the rental.
        assertEquals("断桥站", text(R.id.tvPosition));
        assertEquals("可租车辆：0辆", text(R.id.tvBikeNum));
        pick("湖滨站");
        assertEquals("可租车辆：2辆", text(R.id.tvBikeNum));

        // The first tap meets the identity gate, and its bind button opens the binding dialog.
        tapLock(0);
        dialog("租车功能未开通").findViewById(R.id.btnBind).performClick();
        Dialog bind = dialog("绑定身份证");
        ((EditText) bind.findViewById(R.id.etRealName)).setText("张三");
        ((EditText) bind.findViewById(R.id.etIdNum)).setText("11010519491231002X");
        ((AlertDialog) bind).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polled because binding goes through the server; the user object gaining identity data
        // shows it took effect.
        Rider.waitFor(() -> MyApplication.user.getIdBean() != null, "identity bound");

        tapLock(0);
        // Whatever code the server holds, the test enters a different six-digit code, so the
        // wrong-code toast is certain.
        Dialog code = dialog("输入短信验证码");
        ((EditText) code.findViewById(R.id.etCode)).setText("000000".equals(server.smsCode(AppStart.PHONE)) ? "111111" : "000000");
        ((AlertDialog) code).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Rider.waitFor(() -> "验证码错误，请重试".equals(ShadowToast.getTextOfLatestToast()), "wrong code");

        // The third tap enters the server's real code and opens the lock.
        tapLock(0);
        code = dialog("输入短信验证码");
        ((EditText) code.findViewById(R.id.etCode)).setText(server.smsCode(AppStart.PHONE));
        ((AlertDialog) code).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog("开锁成功，请取车");
        // The server itself must now report trade status 2 for the phone, so the rental reached it
        // and not only the screen.
        assertEquals(2, Rider.call(AppStart.PHONE, "GetUserTradeStatus").getJSONObject("info").getInt("userTradeStatus"));
    }

    @Test
    public void nearestStationPulledToRefreshStillRents() throws Exception {
        System.setProperty("amap.location", "30.2595,120.1630,10"); // by 湖滨站
        openStations(AppStart.PHONE);
        assertEquals("湖滨站", text(R.id.tvPosition));
        SwipeRefreshLayout pull = station.findViewById(R.id.swipeRefresh);
        pull.setRefreshing(true); // as the layout does when pulled, before telling its listener
        // Calls the layout's private listener directly, since no pull gesture is made; the wait
        // then needs the screen to stop refreshing.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        Rider.waitFor(() -> !pull.isRefreshing(), "refreshed");
        // A lock at the refreshed station still reaches the identity gate, so the refresh left the
        // grid usable.
        tapLock(0);
        dialog("租车功能未开通");
    }

    @Test
    public void withoutDepositTheDepositScreenIsOffered() throws Exception {
        // A newly registered phone has no deposit, unlike the seeded user.
        Rider.register(server, "13900139000");
        openStations("13900139000");
        pick("湖滨站");
        // For this user the tapped lock meets the deposit gate, whose check button starts
        // ForegiftActivity.
        tapLock(1);
        dialog("用户押金不足").findViewById(R.id.btnCheck).performClick();
        Intent deposit = Rider.next("deposit screen");
        assertEquals(ForegiftActivity.class.getName(), deposit.getComponent().getClassName());
        // Read with a default of 0, so a missing type extra fails the check.
        assertEquals(1, deposit.getIntExtra("type", 0));
    }
}
