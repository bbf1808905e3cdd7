/*
 * Tests the two ways terms are shown. On Login, tapping the terms row ticks its box, and the terms
 * link opens WebActivity with the terms title and a fixed page address. ClauseActiity shows static
 * terms text that begins with the registclausebtn string, and its back button finishes it. Only
 * AppStart.reset runs before each test, and no test server is started.
 */
package com.dallevan.dc.account;

import static com.dallevan.dc.account.Accounts.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dallevan.dc.R;
import com.dallevan.dc.activity.ClauseActiity;
import com.dallevan.dc.activity.LoginActivity;
import com.dallevan.dc.activity.WebActivity;
import com.dallevan.dc.start.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 5 (terms) and 37 (the Web screen's title and page). */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    @Before
    public void setUp() throws Exception {
        AppStart.reset();
    }

    @Test
    public void termsLinkShowsTheTermsInTheWebScreen() throws Exception {
        LoginActivity login = AppStart.launch(LoginActivity.class, null);
        tap(login, R.id.layCause);
        // The row's click ticks the box, the same step signInWithCode relies on.
        assertTrue(((CheckBox) login.findViewById(R.id.cbCause)).isChecked());
        tap(login, R.id.tvCause);
        WebActivity web = AppStart.follow(WebActivity.class);
        assertEquals(login.getString(R.string.clause_title), ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
        // Unlike the help page in ProfileTest, this address is fixed and does not follow the test
        // server's base URL.
        assertEquals("http://www.clause-host.example/yuebike.txt",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void clauseScreenShowsTheStaticTermsAndGoesBack() throws Exception {
        ClauseActiity clause = AppStart.launch(ClauseActiity.class, null);
        // Requiring more than 100 characters shows there is body text beyond the leading title
        // string.
        String shown = AppStart.texts(clause);
        assertTrue(shown.startsWith(clause.getString(R.string.registclausebtn)));
        assertTrue(shown.length() > 100);
        // btnLeft is the back button, and tapping it finishes the screen.
        tap(clause, R.id.btnLeft);
        assertTrue(clause.isFinishing());
    }
}
