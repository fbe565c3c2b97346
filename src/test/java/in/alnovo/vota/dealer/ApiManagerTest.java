/*
 * Drives the login screen's hidden endpoint change. Quick logo taps open a password dialog, and a
 * correct password opens a web-address dialog. An accepted address is stored as the API endpoint,
 * clears the saved license and stored vehicles, and restarts at SplashActivity with the task
 * cleared. Slow taps, a wrong password and a malformed address are refused, and the dialogs stay
 * open.
 */
package in.alnovo.vota.dealer;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;

import in.alnovo.vota.dealer.model.Vehicle;
import in.alnovo.vota.dealer.sqlite.DatabaseHandler;
import in.alnovo.vota.dealer.util.SharedPreferencesUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {
    private LoginActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Returns the latest dialog only if it is a showing AlertDialog, and null otherwise, so a tap
     * count that opens nothing gives null.
     */
    private AlertDialog tapLogo(int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(R.id.imgLogo).performClick();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static void enter(AlertDialog dialog, String text) {
        EditText field = TestSupport.views(dialog.getWindow().getDecorView(), EditText.class).get(0);
        field.setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static CharSequence error(AlertDialog dialog) {
        return TestSupport.views(dialog.getWindow().getDecorView(), TextInputLayout.class).get(0).getError();
    }

    @Test
    public void eightQuickTapsSetANewApiAndRestart() {
        SharedPreferencesUtilities preferences = new SharedPreferencesUtilities(RuntimeEnvironment.getApplication());
        // A license and one stored vehicle are seeded so the test can see both cleared after the
        // endpoint changes.
        preferences.setValue("license", "DL1001");
        ArrayList<Vehicle> vehicles = new ArrayList<>();
        vehicles.add(new Vehicle("MA1TA2FEX1A100001", "XUV", "Still in Yard"));
        new DatabaseHandler(activity).insertVehicles(vehicles, "Still in Yard");

        AlertDialog password = tapLogo(8);
        enter(password, "<PASSWORD>");
        AlertDialog url = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(password, url);
        enter(url, "http://dealer-api.example.com:8090");

        // A trailing slash is added to the entered address.
        assertEquals("http://dealer-api.example.com:8090/", preferences.getApiEndPoint());
        assertEquals("", preferences.getString("license"));
        assertEquals(0, new DatabaseHandler(activity).getVehicles("").size());
        Intent restart = TestSupport.nextActivity(activity);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK means the restart leaves none of the old screens behind.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void slowTapsWrongPasswordAndBadUrlAreRefused() {
        // Seven taps, or eight with a pause, open nothing.
        assertNull(tapLogo(7));
        // A one-second pause breaks the run, so the next single tap starts a new run of one and
        // opens nothing.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertNull(tapLogo(1));

        // There is no pause after that tap, so it plus these seven make eight quick taps and the
        // password dialog opens.
        AlertDialog password = tapLogo(7);
        enter(password, "secret");
        // A wrong password shows this error on the field and keeps the dialog open for another
        // try.
        assertEquals("Incorrect Password! Please try again", error(password));
        assertTrue(password.isShowing());

        enter(password, "<PASSWORD>");
        AlertDialog url = (AlertDialog) ShadowDialog.getLatestDialog();
        enter(url, "not a web address");
        assertEquals("It doesn't seem a web address! Please try again", error(url));
        assertTrue(url.isShowing());
        // The refused address opens no further dialog.
        assertSame(url, ShadowDialog.getLatestDialog());
    }
}
