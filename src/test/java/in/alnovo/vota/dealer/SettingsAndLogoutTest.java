/*
 * Robolectric tests of the settings screen's reset row, its cancel button and unavailable rows,
 * and of the logout menu item. setUp stores a licence, PIN, registration id and device number, so
 * MainActivity opens as a logged-in dealer. It also points the app at a mock server that answers
 * the dashboard and notification requests. openSettings reaches SettingsActivity the way a user
 * does, through MainActivity's settings item. It then starts SettingsActivity from the intent that
 * MainActivity recorded, so the settings screen gets the same extras it would get on a device.
 */
package in.alnovo.vota.dealer;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.Window;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import in.alnovo.vota.dealer.model.Vehicle;
import in.alnovo.vota.dealer.sqlite.DatabaseHandler;
import in.alnovo.vota.dealer.util.SharedPreferencesUtilities;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndLogoutTest {
    /**
     * Built from the same Application the activities run in, so values written here are the ones
     * the screens read back.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Used both to seed the login state and to check what reset and logout leave behind.
     */
    private final SharedPreferencesUtilities preferences = new SharedPreferencesUtilities(application);
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // apiServer also writes the server's URL to the "api" preference, which is how the app's
        // requests reach it.
        server = TestSupport.apiServer();
        // Each key is looked for in the request's path and form; any other request gets a 404.
        TestSupport.answer(server, "/Api/Dashboard", DashboardTest.DASHBOARD, "/Api/Notification", DashboardTest.NO_NOTIFICATIONS);
        preferences.setValue("license", "DL1001");
        preferences.setValue("pin", "4321");
        preferences.setValue("gcmId", "registration-1");
        preferences.setValue("imeiNumber", "356938035643809");
    }

    private SettingsActivity openSettings() {
        // setup() drives the activity through create, start and resume, so its dashboard requests
        // go out here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Passing FEATURE_OPTIONS_PANEL with the item mirrors a tap on the options menu entry.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_settings));
        // nextActivity skips intents without a component, such as the permission requests, and
        // returns the settings intent.
        return Robolectric.buildActivity(SettingsActivity.class, TestSupport.nextActivity(main)).setup().get();
    }

    @Test
    public void resetClearsEverythingAndStartsAgainAtTheLogin() {
        // A stored vehicle lets the test show that reset also empties the local database, not just
        // the preferences.
        ArrayList<Vehicle> vehicles = new ArrayList<>();
        vehicles.add(new Vehicle("MA1TA2FEX1A100001", "XUV", "Still in Yard"));
        new DatabaseHandler(application).insertVehicles(vehicles, "Still in Yard");
        SettingsActivity settings = openSettings();

        settings.findViewById(R.id.layoutReset).performClick();
        // The latest dialog is the reset confirmation; the cast relies on it being a support
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.dialogText().contains(settings.getString(R.string.reset_alert)));
        // Reset is confirmed by the negative button, because the positive one is labelled CANCEL
        // (see the next test).
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the main looper for 100 ms, so the work posted by the click completes before the
        // checks.
        VehicleListTest.idle();

        // Cleared values read back as empty strings rather than null.
        assertEquals("", preferences.getString("pin"));
        assertEquals("", preferences.getString("license"));
        assertEquals(0, new DatabaseHandler(application).getVehicles("").size());
        Intent restart = TestSupport.nextActivity(settings);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The clear-task flag drops the old back stack, so back from the new login cannot return
        // to the dealer's screens.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        // Two seconds of main-looper time lets the splash's delayed step run and start the next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent login = TestSupport.nextActivity(splash);
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // With the PIN cleared, the login stays open instead of forwarding to MainActivity.
        assertFalse(loginActivity.isFinishing());
    }

    @Test
    public void resetCancelAndTheUnavailableRows() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.layoutReset).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("CANCEL", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        VehicleListTest.idle();
        // Cancelling only closes the dialog: the PIN is kept and no activity is started, so
        // nextActivity returns null.
        assertFalse(dialog.isShowing());
        assertEquals("4321", preferences.getString("pin"));
        assertEquals(null, TestSupport.nextActivity(settings));

        // Each of these rows only shows a message dialog; dialogText reads the visible text of the
        // last dialog still showing.
        settings.findViewById(R.id.layoutOrganisation).performClick();
        assertTrue(TestSupport.dialogText().contains("This option is not available at the moment."));
        settings.findViewById(R.id.layoutTerms).performClick();
        assertTrue(TestSupport.dialogText().contains("This option is not available at the moment."));
        settings.findViewById(R.id.layoutChangePassword).performClick();
        assertTrue(TestSupport.dialogText().contains("This operation is not available at the moment."));

        // The home (up) item finishes the settings screen.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void logoutReturnsToLoginWhereTheSameLicenceGoesStraightBack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logout sets the "logout" preference and finishes MainActivity, starting the login
        // screen.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_logout));
        assertTrue(preferences.getBoolean("logout"));
        assertTrue(main.isFinishing());
        Intent next = TestSupport.nextActivity(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertFalse(login.isFinishing());
        // The request count is taken before the licence is entered, to show later that the same
        // licence needs no server call.
        int asked = server.getRequestCount();
        ((EditText) login.findViewById(R.id.editLicenseNum)).setText("DL1001");
        // Entering the licence already stored goes straight to MainActivity, clears the logout
        // flag and sends nothing to the server.
        login.findViewById(R.id.btnNext).performClick();
        assertTrue(login.isFinishing());
        assertFalse(preferences.getBoolean("logout"));
        assertEquals(MainActivity.class.getName(), TestSupport.nextActivity(login).getComponent().getClassName());
        assertEquals(asked, server.getRequestCount());

        // Another licence number goes to the server as usual.
        preferences.setValue("logout", true);
        // The flag is set again because the previous login cleared it; a fresh login is built from
        // the same intent.
        login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.editLicenseNum)).setText("DL2002");
        login.findViewById(R.id.btnNext).performClick();
        // The request goes out on OkHttp's thread, so the test polls until exactly one more
        // request has been recorded, and by then the login screen has not finished.
        TestSupport.await(() -> server.getRequestCount() == asked + 1);
        assertFalse(login.isFinishing());
    }
}
