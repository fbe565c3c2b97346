/*
 * Walks the launch path in one test. After two seconds a fresh splash opens the login screen,
 * which stays open while nothing is stored. Once a PIN is stored, a new login built from the same
 * intent finishes itself and starts MainActivity. Setting the logout flag keeps the login open
 * even though the PIN is still there.
 */
package in.alnovo.vota.dealer;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import in.alnovo.vota.dealer.util.SharedPreferencesUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void freshStartReachesLoginAndStoredPinGoesOnToMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash moves on only after delayed work on the main looper, so two seconds of looper
        // time are run here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = TestSupport.nextActivity(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(LoginActivity.class, next).setup().get().isFinishing());

        SharedPreferencesUtilities preferences = new SharedPreferencesUtilities(RuntimeEnvironment.getApplication());
        // The PIN is written after the first login was built, so only the instances built later
        // read it.
        preferences.setValue("pin", "1234");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), TestSupport.nextActivity(login).getComponent().getClassName());

        // After a logout the login screen stays.
        preferences.setValue("logout", true);
        // The PIN is still stored here, so the logout flag alone keeps the login screen from
        // forwarding.
        assertFalse(Robolectric.buildActivity(LoginActivity.class, next).setup().get().isFinishing());
    }
}
