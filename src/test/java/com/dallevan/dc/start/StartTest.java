/*
 * Launches SplashActivity with no saved phone and follows the screen it starts, which must be
 * LoginActivity. Splash must then be finishing and Login must show visible text. Native graphics
 * and a fixed 360x640 dp xhdpi screen let AppStart draw real images when start.dir is set.
 */
package com.dallevan.dc.start;

import static org.junit.Assert.assertTrue;

import com.dallevan.dc.activity.LoginActivity;
import com.dallevan.dc.activity.SplashActivity;
import com.dallevan.dc.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 1: the host creates the application and opens Splash; with no saved phone, Login follows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashWithNoSavedPhoneLeadsToLogin() throws Exception {
        SplashActivity splash = AppStart.launch(SplashActivity.class, null);
        LoginActivity login = AppStart.follow(LoginActivity.class);
        assertTrue(splash.isFinishing());
        // Non-empty text shows that Login's views were laid out and visible, not merely that the
        // activity was created.
        assertTrue(AppStart.texts(login).length() > 0);
    }
}
