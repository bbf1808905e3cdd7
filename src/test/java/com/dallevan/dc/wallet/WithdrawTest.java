/*
 * Covers the deposit refund started from the wallet. One test follows a successful refund to its
 * done screen and back to a wallet that shows the deposit as unpaid. The other opens a ride on the
 * server first and expects the refund to be refused. confirmRefund holds the steps both tests
 * share.
 */
package com.dallevan.dc.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.dallevan.dc.R;
import com.dallevan.dc.activity.ReturnWithdrawActivity;
import com.dallevan.dc.activity.WalletActivity;
import com.dallevan.dc.activity.WithdrawActivity;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 14: the deposit refund from the wallet, and its refusal while a ride is open. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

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
     * Opens the refund screen from the deposit row, checks that it shows 199.00, presses refund
     * and accepts the confirmation. It returns the screen so the caller can check how it ends.
     */
    private WithdrawActivity confirmRefund(WalletActivity wallet) throws Exception {
        wallet.findViewById(R.id.layForegift).performClick();
        WithdrawActivity withdraw = AppStart.follow(WithdrawActivity.class);
        assertTrue(AppStart.texts(withdraw).contains("199.00"));
        withdraw.findViewById(R.id.btnWithdraw).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return withdraw;
    }

    @Test
    public void refundShowsAmountAndWalletShowsDepositUnpaid() throws Exception {
        WalletActivity wallet = Wallets.wallet();
        WithdrawActivity withdraw = confirmRefund(wallet);
        // An accepted refund leads to ReturnWithdrawActivity, which repeats the refunded amount.
        ReturnWithdrawActivity done = AppStart.follow(ReturnWithdrawActivity.class);
        assertTrue(AppStart.texts(done).contains("199.00"));
        assertEquals(Activity.RESULT_OK, shadowOf(withdraw).getResultCode());

        // Robolectric does not pass results back to the caller by itself. receiveResult gives the
        // wallet RESULT_OK together with the intent it used to start the refund screen, so the
        // wallet matches it to its own request.
        shadowOf(wallet).receiveResult(withdraw.getIntent(), Activity.RESULT_OK, null);
        // The wallet reloads the account after the result arrives, so the test waits for the
        // unpaid-deposit text instead of checking right away.
        AppStart.until(() -> AppStart.texts(wallet).contains("未缴纳，去缴纳"));
        assertTrue(AppStart.texts(wallet).contains("未缴纳，去缴纳"));
    }

    @Test
    public void refundDuringARideIsRefused() throws Exception {
        // The rent goes through serverCall's own session before the wallet opens, so the server
        // already has an open ride when the refund is asked for.
        Wallets.serverCall(server, "Rent", "{\"MAC\":\"100000001\"}");
        WithdrawActivity withdraw = confirmRefund(Wallets.wallet());
        // The refusal appears only as a toast, and the refund screen must stay open.
        AppStart.until(() -> "提现请求处理失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("提现请求处理失败", ShadowToast.getTextOfLatestToast());
        assertFalse(withdraw.isFinishing());
    }
}
