/*
 * Signs in, opens the wallet and checks its text against the seeded account: the balance, the
 * deposit with its refund link, and the voucher amount. It then clicks each entry row and checks
 * which screen it starts.
 */
package com.dallevan.dc.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dallevan.dc.R;
import com.dallevan.dc.activity.BillActivity;
import com.dallevan.dc.activity.RechargeActivity;
import com.dallevan.dc.activity.WalletActivity;
import com.dallevan.dc.activity.WithdrawActivity;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: the wallet shows the account from GetBalance and opens top-up, bills and the deposit. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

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
    public void showsBalanceDepositVoucherAndOpensEntries() throws Exception {
        WalletActivity wallet = Wallets.wallet();
        String texts = AppStart.texts(wallet);
        // The joined screen text is passed as the failure message. The trailing newline after
        // 25.00 makes the balance match only at the end of a line, so it cannot match inside a
        // longer figure such as 125.00.
        assertTrue(texts, texts.contains("25.00\n") && texts.contains("199.00元，退押金") && texts.contains("5.00元"));

        // rows and screens are parallel arrays: the row at index i must start the screen at index
        // i. With the deposit paid, the deposit row leads to WithdrawActivity.
        int[] rows = {R.id.btnRecharge, R.id.layBill, R.id.layForegift};
        Class<?>[] screens = {RechargeActivity.class, BillActivity.class, WithdrawActivity.class};
        for (int i = 0; i < rows.length; i++) {
            wallet.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the launch caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
