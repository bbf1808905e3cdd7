/*
 * Takes a user whose deposit was refunded from the wallet into ForegiftActivity and tries to pay.
 * An empty amount is refused first. A set amount is then paid through the default option and
 * through the option whose answer comes via WXPayEntryActivity, and both end in failure dialogs.
 * Finally the user leaves through the menu item.
 */
package com.dallevan.dc.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.dallevan.dc.R;
import com.dallevan.dc.activity.ForegiftActivity;
import com.dallevan.dc.activity.WalletActivity;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;
import com.dallevan.dc.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 10 and 41: a user without a deposit pays it from the wallet by Alipay, then by WeChat
 * (its answer comes back through WXPayEntryActivity's broadcast), both unpaid, then skips.
 */
@RunWith(RobolectricTestRunner.class)
public class ForegiftTest {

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

    @Test
    public void depositFromWalletEndsUnpaidThenSkip() throws Exception {
        // This Refund call leaves the seeded user without a deposit, which the wallet text then
        // shows.
        Wallets.serverCall(server, "Refund", "{\"type\":\"-1\",\"name\":\"\"}");
        WalletActivity wallet = Wallets.wallet();
        assertTrue(AppStart.texts(wallet).contains("未缴纳，去缴纳"));
        wallet.findViewById(R.id.layForegift).performClick();
        ForegiftActivity foregift = AppStart.follow(ForegiftActivity.class);

        foregift.findViewById(R.id.btnForegift).performClick();
        // An empty amount stops at a toast before any payment starts.
        assertEquals("输入金额不能为空", ShadowToast.getTextOfLatestToast());
        EditText money = foregift.findViewById(R.id.etMoney);
        // The amount field must accept typing, so a user can enter the sum.
        assertTrue(money.onCheckIsTextEditor());
        money.setText("199.00");
        foregift.findViewById(R.id.btnForegift).performClick();
        assertEquals("支付失败", Wallets.payDialog());
        Wallets.confirmPayDialog();

        // Selects the other payment option. follow then launches WXPayEntryActivity from the
        // started intent, and its broadcast brings the result back to this screen.
        foregift.findViewById(R.id.layTencentPay).performClick();
        foregift.findViewById(R.id.btnForegift).performClick();
        AppStart.follow(WXPayEntryActivity.class);
        assertEquals("支付取消", Wallets.payDialog());
        Wallets.confirmPayDialog();

        Toolbar toolbar = foregift.findViewById(R.id.toolbar);
        // The menu item goes straight to onOptionsItemSelected; leaving this way finishes with
        // RESULT_CANCELED.
        foregift.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.menu_foregift));
        assertTrue(foregift.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(foregift).getResultCode());
    }
}
