/*
 * Checks how the foregift, recharge and package pay screens react to a payment answer. setUp
 * starts the API server and signs the seeded user in, and each test opens one screen directly,
 * then drives it through a failed payment, a paid one, or both. WXAPIFactory.setPaidForTest and
 * PayTask.setPaidForTest are switched on just before a pay click that must succeed, and tearDown
 * switches them off so the next test starts unpaid. Outcomes are read from the pay-result dialog
 * through Wallets and from the activity's finishing flag and result code.
 */
package com.dallevan.dc.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dallevan.dc.MyApplication;
import com.dallevan.dc.R;
import com.dallevan.dc.activity.ForegiftActivity;
import com.dallevan.dc.activity.PackageActivity;
import com.dallevan.dc.activity.RechargeActivity;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;
import com.dallevan.dc.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The pay screens' result branches: a WeChat error (-1, as WXPayEntryActivity broadcasts it)
 * keeps the screen and pays nothing; a paid answer closes the screen with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class PayBranchesTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The server has to be running before Wallets.signIn, because sign-in goes through Splash
        // and Home, which wait for the user's data to arrive.
        server = AppStart.startServer();
        Wallets.signIn();
    }

    @After
    public void tearDown() throws Exception {
        // The paid switches are cleared before the server stops, so the next test starts with both
        // payment paths unpaid.
        WXAPIFactory.setPaidForTest(false);
        PayTask.setPaidForTest(false);
        server.stop();
        AppStart.reset();
    }

    /**
     * Builds an explicit intent for the screen class inside the test application; when extras is
     * null the bare intent is launched unchanged.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent extras) throws Exception {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), screen.getName());
        return AppStart.launch(screen, extras == null ? intent : intent.putExtras(extras));
    }

    /**
     * Sends the broadcast with code -1, as WXPayEntryActivity does. It checks that the dialog
     * shows the failure title and repeats the broadcast's msg in its second tip line, then
     * confirms the dialog so the screen can take the next pay click.
     */
    private static void wechatError() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.dallevan.weixin").putExtra("code", -1).putExtra("msg", "签名错误"));
        assertEquals("支付失败", Wallets.payDialog());
        assertEquals("签名错误", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTip2)).getText().toString());
        Wallets.confirmPayDialog();
    }

    @Test
    public void foregiftFromHomeWechatErrorThenPaid() throws Exception {
        // Extras type 1 and the 99.00 amount open the screen as it is opened from Home.
        ForegiftActivity foregift = open(ForegiftActivity.class, new Intent().putExtra("type", 1).putExtra("forgift", "99.00"));
        wechatError();
        assertFalse(foregift.isFinishing());
        // A failed payment must not write the new amount into MyApplication.user.
        assertNotEquals("99.00", MyApplication.user.getForegift());

        // The switch is set before both clicks: the first picks the WeChat row and the second pays
        // with it.
        WXAPIFactory.setPaidForTest(true);
        foregift.findViewById(R.id.layTencentPay).performClick();
        foregift.findViewById(R.id.btnForegift).performClick();
        // WeChat's result comes back through WXPayEntryActivity, so the test follows that launch
        // before it reads the dialog.
        AppStart.follow(WXPayEntryActivity.class);
        assertEquals("支付成功", Wallets.payDialog());
        Wallets.confirmPayDialog();
        // The user's foregift becomes 99.00 only after the success dialog has been confirmed.
        assertEquals("99.00", MyApplication.user.getForegift());
        assertTrue(foregift.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(foregift).getResultCode());
    }

    @Test
    public void rechargeWechatErrorThenAlipayPaid() throws Exception {
        RechargeActivity recharge = open(RechargeActivity.class, null);
        wechatError();
        assertFalse(recharge.isFinishing());

        // Only PayTask is switched on and no method is picked, so this pay click takes the Alipay
        // path.
        PayTask.setPaidForTest(true);
        recharge.findViewById(R.id.btnRecharge).performClick();
        assertEquals("支付成功", Wallets.payDialog());
        Wallets.confirmPayDialog();
        assertTrue(recharge.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recharge).getResultCode());
    }

    @Test
    public void packagePaidByAlipay() throws Exception {
        PackageActivity packages = open(PackageActivity.class, null);
        GridView grid = packages.findViewById(R.id.gridview);
        // Waits until the grid holds both packages loaded from the server. Clicking any earlier
        // would find no child at position 1.
        AppStart.until(() -> grid.getChildCount() == 2);
        // Selects the second package (position 1, id 1) before paying.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        PayTask.setPaidForTest(true);
        packages.findViewById(R.id.btnRecharge).performClick();
        assertEquals("支付成功", Wallets.payDialog());
        Wallets.confirmPayDialog();
        assertTrue(packages.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(packages).getResultCode());
    }
}
