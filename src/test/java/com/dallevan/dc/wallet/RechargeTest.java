/*
 * Walks from the wallet into top-up and through three outcomes. An empty amount is refused with a
 * toast. A preset amount paid by Alipay ends in the failure dialog, because PayTask is never
 * switched to paid. A typed amount paid by WeChat ends in the cancel dialog and leaves the screen
 * open. setUp does not sign in, because Wallets.wallet does it.
 */
package com.dallevan.dc.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.GridView;
import android.widget.TextView;

import com.dallevan.dc.R;
import com.dallevan.dc.activity.RechargeActivity;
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

/** Job 11: top-up from the wallet, a preset amount by Alipay and a typed one by WeChat, unpaid. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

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
    public void presetByAlipayAndTypedByWechatEndUnpaid() throws Exception {
        WalletActivity wallet = Wallets.wallet();
        wallet.findViewById(R.id.btnRecharge).performClick();
        RechargeActivity recharge = AppStart.follow(RechargeActivity.class);
        TextView money = recharge.findViewById(R.id.etMoney);

        // The empty amount is caught by the screen's own check, before any pay call is made.
        money.setText("");
        recharge.findViewById(R.id.btnRecharge).performClick();
        assertEquals("充值金额不能为空", ShadowToast.getTextOfLatestToast());

        GridView grid = recharge.findViewById(R.id.gridview);
        // Clicking grid item 2 fills the amount field with that preset, 20.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("20", money.getText().toString());
        recharge.findViewById(R.id.btnRecharge).performClick();
        assertEquals("支付失败", Wallets.payDialog());
        Wallets.confirmPayDialog();

        // The amount field cuts input to two decimals: typing 12.345 leaves 12.34, cut rather than
        // rounded up to 12.35.
        money.setText("12.345");
        assertEquals("12.34", money.getText().toString());
        // Ticking the WeChat box moves the next pay click off the default Alipay path.
        recharge.findViewById(R.id.checkWeixin).performClick();
        recharge.findViewById(R.id.btnRecharge).performClick();
        // With WXAPIFactory left unpaid, the answer routed through WXPayEntryActivity is a cancel,
        // and the recharge screen must not finish.
        AppStart.follow(WXPayEntryActivity.class);
        assertEquals("支付取消", Wallets.payDialog());
        assertFalse(recharge.isFinishing());
    }
}
