/*
 * Tests of the dashboard tiles that open vehicle lists, of searching those lists and the
 * dashboard, and of the vehicle details screen. setUp gives dealer D1001 a mock server that
 * answers each status request with fixed vehicles built by TestSupport.vehicle. The answers are
 * matched on the "Status=..." text in the request's path or form, and setUp then opens
 * MainActivity. lists reads the chassis numbers of every shown ListView, so whole screens compare
 * as strings. openTile and openRow click and then wait, and idle is also used by other test
 * classes.
 */
package in.alnovo.vota.dealer;

import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import in.alnovo.vota.dealer.fragment.ViewPagerFragment;
import in.alnovo.vota.dealer.model.Vehicle;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockWebServer;

import static in.alnovo.vota.dealer.TestSupport.answer;
import static in.alnovo.vota.dealer.TestSupport.await;
import static in.alnovo.vota.dealer.TestSupport.vehicle;
import static in.alnovo.vota.dealer.TestSupport.vehicleList;
import static in.alnovo.vota.dealer.TestSupport.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VehicleListTest {
    private MockWebServer server;
    /**
     * Kept so a test can wrap these answers with TestSupport.hold and delay one of them.
     */
    private Dispatcher answers;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // dealerServer also stores objectId D1001, so the app acts as a logged-in dealer.
        server = TestSupport.dealerServer();
        // The in-transit answer mixes gps "yes", "no" and "Yes". Statuses 6 and 48 get a driver
        // name, and the accidental answer is an empty list.
        answers = answer(server, "/Api/Dashboard", DashboardTest.DASHBOARD, "/Api/Notification", DashboardTest.NO_NOTIFICATIONS,
                "Status=vehicle_billed", vehicleList(vehicle("MA1TA2FEX1A100003", 5, "Vehicle Billed", "no", ""), vehicle("MA1TA2FEX1A100004", 6, "In-Transit", "yes", "")),
                "Status=in_transit", vehicleList(vehicle("MA1TA2FEX1A100004", 6, "In-Transit", "yes", ""), vehicle("MA1TA2FEX1A100005", 48, "In-Transit", "no", ""),
                        vehicle("MA1TA2FEX1A100006", 48, "In-Transit", "Yes", "")),
                "Status=breakdown", vehicleList(vehicle("MA1TA2FEX1A100008", 8, "Breakdown", "no", "")),
                "Status=accidental", vehicleList());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the work posted while the dashboard was loading run before each test starts.
        idle();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    static void idle() {
        // This only advances main-looper time; it does not wait for OkHttp's threads, which is
        // what await is for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The chassis numbers each list on screen shows, in layout order. */
    static List<List<String>> lists(View root) {
        // Each item is cast to Vehicle, so every shown list's adapter must hold Vehicle objects.
        List<List<String>> lists = new ArrayList<>();
        for (ListView listView : views(root, ListView.class)) {
            ListAdapter adapter = listView.getAdapter();
            // Hidden lists and lists without an adapter are left out, so an empty result means no
            // list is on screen.
            if (listView.isShown() && adapter != null) {
                List<String> chassis = new ArrayList<>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    chassis.add(((Vehicle) adapter.getItem(i)).getChasisNumber());
                }
                lists.add(chassis);
            }
        }
        return lists;
    }

    private List<List<String>> openTile(int tile) {
        activity.findViewById(tile).performClick();
        idle();
        View root = activity.findViewById(R.id.main_container);
        // The list fills after the network answer, so the test polls. A shown list with an empty
        // adapter already ends the wait, as [[]].
        await(() -> !lists(root).isEmpty());
        return lists(root);
    }

    @Test
    public void tilesListTheirVehicles() {
        assertEquals("[[MA1TA2FEX1A100003, MA1TA2FEX1A100004]]", openTile(R.id.cardViewVehicleBilled).toString());
        // The title is set to the tile's status name.
        assertEquals("Vehicle Billed", activity.getTitle().toString());

        activity.onBackPressed();
        idle();
        assertTrue(activity.findViewById(R.id.layoutDashboard).isShown());

        // In transit: the GPS tab and the NON-GPS tab, each listing only its kind.
        activity.findViewById(R.id.cardViewInTransit).performClick();
        idle();
        View root = activity.findViewById(R.id.main_container);
        // Both in-transit tabs are shown, and the test waits until the second one, the NON-GPS
        // list, has rows too.
        await(() -> lists(root).size() == 2 && !lists(root).get(1).isEmpty());
        // The GPS list takes both "yes" and "Yes", so the match ignores case, while 100005 with
        // "no" goes to the second list.
        assertEquals("[[MA1TA2FEX1A100004, MA1TA2FEX1A100006], [MA1TA2FEX1A100005]]", lists(root).toString());

        activity.onBackPressed();
        idle();
        // The answer matches the breakdown answer's only vehicle, since the accidental answer is
        // empty.
        assertEquals("[[MA1TA2FEX1A100008]]", openTile(R.id.cardViewCriticalKeys).toString());
    }

    @Test
    public void listSearchFiltersByChassisNumber() {
        openTile(R.id.cardViewVehicleBilled);
        // The first SearchView in the window is the toolbar's.
        SearchView searchView = views(activity.getWindow().getDecorView(), SearchView.class).get(0);
        searchView.setIconified(false);
        // The lower-case query "a100004" still matches MA1TA2FEX1A100004, so filtering ignores
        // case.
        searchView.setQuery("a100004", false);
        View root = activity.findViewById(R.id.main_container);
        assertEquals("[[MA1TA2FEX1A100004]]", lists(root).toString());
        // Submitting the same query restores the full list, as the assertion below shows.
        searchView.setQuery("a100004", true);
        assertEquals("[[MA1TA2FEX1A100003, MA1TA2FEX1A100004]]", lists(root).toString());
    }

    @Test
    public void searchWhileTheListIsStillComingIsHarmless() {
        // The billed answer is held back until countDown, so the search below runs before any list
        // exists.
        CountDownLatch answer = TestSupport.hold(server, answers, "Status=vehicle_billed");
        activity.findViewById(R.id.cardViewVehicleBilled).performClick();
        idle();
        SearchView searchView = views(activity.getWindow().getDecorView(), SearchView.class).get(0);
        searchView.setIconified(false);
        searchView.setQuery("a100004", false);
        searchView.setQuery("a100004", true);
        answer.countDown();
        View root = activity.findViewById(R.id.main_container);
        await(() -> !lists(root).isEmpty());
        // The query typed before the list arrived does not filter it: both vehicles show.
        assertEquals("[[MA1TA2FEX1A100003, MA1TA2FEX1A100004]]", lists(root).toString());
    }

    @Test
    public void dashboardSearchListsEveryStoredVehicle() {
        // Opening the billed tile first fetches its two vehicles, which the dashboard search then
        // lists.
        openTile(R.id.cardViewVehicleBilled);
        activity.onBackPressed();
        idle();
        SearchView searchView = views(activity.getWindow().getDecorView(), SearchView.class).get(0);
        searchView.setIconified(false);
        View root = activity.findViewById(R.id.main_container);
        // Opening the search hides both the dashboard and the tab layout.
        assertFalse(activity.findViewById(R.id.layoutDashboard).isShown());
        assertFalse(ViewPagerFragment.tabLayout.isShown());
        assertEquals("[[MA1TA2FEX1A100003, MA1TA2FEX1A100004]]", lists(root).toString());

        searchView.setQuery("100003", false);
        assertEquals("[[MA1TA2FEX1A100003]]", lists(root).toString());

        // Closing the search brings the dashboard back.
        searchView.setQuery("", false);
        searchView.setIconified(true);
        assertTrue(activity.findViewById(R.id.layoutDashboard).isShown());
        // Once the search is closed, no list is shown.
        assertTrue(lists(root).isEmpty());

        // A row opens the vehicle's details under its own status.
        searchView.setIconified(false);
        ((ListView) activity.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        idle();
        assertEquals("In-Transit", activity.getTitle().toString());
        assertEquals("MA1TA2FEX1A100004", text(R.id.txtChassisNumber));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void openRow(int list, int position) {
        // Lists are picked by their place in layout order; in transit, 0 is the GPS tab and 1 the
        // NON-GPS tab.
        ListView listView = views(activity.findViewById(R.id.main_container), ListView.class).get(list);
        listView.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void rowOpensTheVehiclesDetails() {
        openTile(R.id.cardViewVehicleBilled);
        openRow(0, 1);
        assertEquals("MA1TA2FEX1A100004", text(R.id.txtChassisNumber));
        assertEquals("E-MA1TA2FEX1A100004", text(R.id.txtEngineNumber));
        assertEquals("Sharma Motors", text(R.id.txtDealerName));
        // The status field shows statusAlias ("Alias 6"), not status.
        assertEquals("Alias 6", text(R.id.txtStatus));
        // An empty deliveryDate is shown as "Not Available".
        assertEquals("Not Available", text(R.id.txtDeliveryDate));
        // Billed: no driver yet, no dispatch dates, no second dealer contact; status 6 has a map.
        assertFalse(activity.findViewById(R.id.cardViewDriverDetails).isShown());
        assertFalse(activity.findViewById(R.id.blockDispatchDate).isShown());
        assertFalse(activity.findViewById(R.id.blockDealerContact2).isShown());
        assertTrue(activity.findViewById(R.id.fabMap).isShown());
    }

    @Test
    public void mapButtonOnlyForTrackedVehicles() {
        openTile(R.id.cardViewVehicleBilled);
        openRow(0, 0);
        assertEquals("MA1TA2FEX1A100003", text(R.id.txtChassisNumber));
        // 100003 has gps "no", so no map button is shown.
        assertFalse(activity.findViewById(R.id.fabMap).isShown());
        // The first back leaves the details and the second leaves the list, returning to the
        // dashboard.
        activity.onBackPressed();
        idle();
        activity.onBackPressed();
        idle();

        activity.findViewById(R.id.cardViewInTransit).performClick();
        idle();
        await(() -> lists(activity.findViewById(R.id.main_container)).size() == 2);
        openRow(1, 0);
        assertEquals("MA1TA2FEX1A100005", text(R.id.txtChassisNumber));
        // Status 48 vehicles carry a driver name in the answers built by setUp.
        assertEquals("Mahesh Jadhav", text(R.id.txtDriverName));
        // Both 100005 and 100006 have status 48, yet only 100006 with gps "Yes" gets the map
        // button, so the button follows the gps value rather than the status alone.
        assertFalse(activity.findViewById(R.id.fabMap).isShown());
        activity.onBackPressed();
        idle();
        openRow(0, 1);
        assertEquals("MA1TA2FEX1A100006", text(R.id.txtChassisNumber));
        assertTrue(activity.findViewById(R.id.fabMap).isShown());
    }
}
