/*
 * Drives the main screen under Robolectric against a mock server and checks the dashboard's eight
 * counters. The first test serves the dashboard and notification answers, waits for the counters
 * to show the served values, and checks the posted form. It then uses the refresh menu item to
 * fetch a second answer. The second test runs offline, using counts saved in shared preferences
 * and a vehicle stored through DatabaseHandler. The third test destroys the screen while a counter
 * is still counting up, and expects no uncaught exception. Each test gets a new server in setUp,
 * which is shut down in tearDown.
 */
package in.alnovo.vota.dealer;

import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import in.alnovo.vota.dealer.model.Vehicle;
import in.alnovo.vota.dealer.sqlite.DatabaseHandler;
import in.alnovo.vota.dealer.util.SharedPreferencesUtilities;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static in.alnovo.vota.dealer.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Package-private so the other screen tests can reuse it as the dashboard answer. Each kpiName
     * feeds one counter. The values are mostly distinct (breakdown 6, billed 5, yard 4, transit
     * 3), so a value routed to the wrong counter would show up.
     */
    static final String DASHBOARD = "{\"status\": \"1\", \"dashboardKpiList\": [{\"kpiName\": \"vehicle_billed\", \"kpiValue\": 5},"
            + " {\"kpiName\": \"in_transit\", \"kpiValue\": 3}, {\"kpiName\": \"still_in_yard\", \"kpiValue\": 4}, {\"kpiName\": \"under_billed_and_hold\", \"kpiValue\": 1},"
            + " {\"kpiName\": \"delivered\", \"kpiValue\": 2}, {\"kpiName\": \"accidental\", \"kpiValue\": 1}, {\"kpiName\": \"breakdown\", \"kpiValue\": 6},"
            + " {\"kpiName\": \"police_custody\", \"kpiValue\": 0}]}";
    static final String NO_NOTIFICATIONS = "{\"status\": \"1\", \"vehicleNotificationList\": []}";

    private MockWebServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.dealerServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Reads the text of the counter view with the given id; activity must already be built.
     */
    private String counter(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsTheServersCounts() throws Exception {
        TestSupport.answer(server, "/Api/Dashboard", DASHBOARD, "/Api/Notification", NO_NOTIFICATIONS);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper 100 ms so work posted during setup runs before the polling
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Polls until two counters reach their final values; the other counters are then asserted
        // directly.
        await(() -> counter(R.id.txtBreakdownCounter).equals("6") && counter(R.id.txtVehicleBilledCounter).equals("5"));
        assertEquals("3", counter(R.id.txtInTransitCounter));
        assertEquals("4", counter(R.id.txtInYardCounter));
        assertEquals("1", counter(R.id.txtUnderBilledHoldCounter));
        assertEquals("2", counter(R.id.txtDeliveredCounter));
        assertEquals("1", counter(R.id.txtAccidentalCounter));
        assertEquals("0", counter(R.id.txtPoliceCustodyCounter));
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        // The notification request also reaches the server, so requests are taken in arrival order
        // until the dashboard one; takeRequest blocks until a request exists.
        RecordedRequest request = server.takeRequest();
        while (!request.getPath().equals("/Api/Dashboard")) {
            request = server.takeRequest();
        }
        String form = request.getBody().readUtf8();
        assertTrue(form, form.contains("ObjectId=D1001") && form.contains("UserType=Dealer"));

        // The refresh item asks again.
        TestSupport.answer(server, "/Api/Dashboard", DASHBOARD.replace("\"kpiValue\": 6", "\"kpiValue\": 7"));
        // Passing the options-panel feature with a RoboMenuItem for action_refresh simulates a
        // menu tap without inflating a menu. Only the breakdown value changed from 6 to 7, so the
        // wait below can pass only once the new answer is shown.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_refresh));
        await(() -> counter(R.id.txtBreakdownCounter).equals("7"));
    }

    @Test
    public void offlineTheStoredCountsAndListsShow() {
        SharedPreferencesUtilities preferences = new SharedPreferencesUtilities(RuntimeEnvironment.getApplication());
        HashMap<String, String> counts = new HashMap<>();
        // Stored counts are keyed by display names. A counter with no stored value shows "0", as
        // the in-transit assertion checks.
        counts.put("Vehicle Billed", "2");
        counts.put("Delivered", "4");
        preferences.setKpiValues(counts);
        ArrayList<Vehicle> vehicles = new ArrayList<>();
        vehicles.add(new Vehicle("MA1TA2FEX1A100003", "XUV", "Vehicle Billed"));
        vehicles.get(0).setStatusId(5);
        // Stores the vehicle under the "Vehicle Billed" list, so tapping that tile must list it
        // without any request.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).insertVehicles(vehicles, "Vehicle Billed");
        TestSupport.offline();

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> counter(R.id.txtDeliveredCounter).equals("4") && counter(R.id.txtVehicleBilledCounter).equals("2"));
        assertEquals("0", counter(R.id.txtInTransitCounter));

        activity.findViewById(R.id.cardViewVehicleBilled).performClick();
        VehicleListTest.idle();
        assertEquals("[[MA1TA2FEX1A100003]]", VehicleListTest.lists(activity.findViewById(R.id.main_container)).toString());
        // Local data alone must feed both the counters and the list: the server must have received
        // no request.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void leavingWhileTheCountersCountUpKeepsTheAppRunning() throws Exception {
        HashMap<String, String> counts = new HashMap<>();
        counts.put("Vehicle Billed", "400");
        new SharedPreferencesUtilities(RuntimeEnvironment.getApplication()).setKpiValues(counts);
        TestSupport.offline();
        // The counter takes about 800 ms to reach 400; the screen closes at once.
        assertEquals("[]", TestSupport.uncaught(() -> {
            Robolectric.buildActivity(MainActivity.class).setup().destroy();
            Thread.sleep(1000);
        }));
    }
}
