/*
 * Opens the package list from Profile and tries both ways to buy. The second package, bought by
 * external payment, ends in the failure dialog with the screen still open. The first package,
 * which the balance covers, is paid from the balance, and dismissing its message dialog finishes
 * the screen. The server's balance then reads 5.00.
 */
package com.dallevan.dc.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.dallevan.dc.R;
import com.dallevan.dc.activity.PackageActivity;
import com.dallevan.dc.server.ApiServer;
import com.dallevan.dc.start.AppStart;

import org.robolectric.shadows.ShadowDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 12: Profile's package entry lists GetPackage; the second package is bought by Alipay,
 * unpaid; the first, which the balance covers, is paid from the balance (-38) and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageTest {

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
    public void pickSecondPackageAndPayEndsUnpaid() throws Exception {
        Wallets.signIn().findViewById(R.id.layDiscount).performClick();
        PackageActivity packages = AppStart.follow(PackageActivity.class);
        GridView grid = packages.findViewById(R.id.gridview);
        // Waits until both packages are laid out as grid children before their texts are read.
        AppStart.until(() -> grid.getChildCount() == 2);
        String texts = AppStart.texts(packages);
        assertTrue(texts, texts.contains("20.00\n30天内每次骑行前1小时免费\n50.00\n90天内每次骑行前1小时免费"));

        // Selects position 1, the second package, passing its own child view.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        packages.findViewById(R.id.btnRecharge).performClick();
        assertEquals("支付失败", Wallets.payDialog());
        assertFalse(packages.isFinishing());
    }

    @Test
    public void packageTheBalanceCoversIsPaidFromItAndCloses() throws Exception {
        Wallets.signIn().findViewById(R.id.layDiscount).performClick();
        PackageActivity packages = AppStart.follow(PackageActivity.class);
        GridView grid = packages.findViewById(R.id.gridview);
        AppStart.until(() -> grid.getChildCount() == 2);

        // No package is tapped first, so the purchase uses the package the screen selects on its
        // own.
        packages.findViewById(R.id.btnRecharge).performClick();
        // Requires the latest dialog to be showing and to contain tvMsg, so only the message
        // dialog satisfies the wait.
        AppStart.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg) != null);
        ShadowDialog.getLatestDialog().dismiss();
        // Idling without a sleep runs the work the dismissal posted, which finishes the screen.
        AppStart.idle(0);
        assertTrue(packages.isFinishing());
        // The server's balance confirms the payment was taken from it.
        assertTrue(Wallets.serverCall(server, "GetBalance", "{}").contains("\"balance\":\"5.00\""));
    }
}
