/*
 * Tests the notifications tab of the main screen. Fetched notifications are stored and shown
 * newest first, with old ones dropped. The newest time is kept as notificationTimeStamp in shared
 * preferences, and the refresh item sends it as LastSyncedOn. Times are built relative to now with
 * hoursAgo, so the seven-day purge and the since filter work without fixed dates. The offline test
 * shows stored rows or, when there are none, the empty text. The static helpers building
 * notification JSON are package-private.
 */
package in.alnovo.vota.dealer;

import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import in.alnovo.vota.dealer.fragment.ViewPagerFragment;
import in.alnovo.vota.dealer.model.Notification;
import in.alnovo.vota.dealer.sqlite.DatabaseHandler;
import in.alnovo.vota.dealer.util.SharedPreferencesUtilities;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static in.alnovo.vota.dealer.TestSupport.answer;
import static in.alnovo.vota.dealer.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private MockWebServer server;
    private SharedPreferencesUtilities preferences;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.dealerServer();
        preferences = new SharedPreferencesUtilities(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The time the given number of hours ago, as the server writes it. */
    static String hoursAgo(int hours) {
        // Uses the server's time format with English month names regardless of the default locale.
        // The L keeps the product long: 600 hours would be 2,160,000,000 ms, which overflows an
        // int.
        return new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - hours * 3600000L));
    }

    /**
     * The status is inserted raw, so passing "null" yields the JSON string "null". Both deletion
     * flags are false.
     */
    static String notification(int id, String chassis, String status, String time) {
        return "{\"id\": " + id + ", \"chasisNumber\": \"" + chassis + "\", \"engineNumber\": \"E" + id + "\", \"statusAlias\": \"" + status
                + "\", \"notificationTime\": \"" + time + "\", \"isDeleted\": false, \"isDeletedByDealer\": false}";
    }

    /**
     * Joins the items with commas; with no items, the list is empty.
     */
    static String notifications(String... items) {
        return "{\"status\": \"1\", \"vehicleNotificationList\": [" + String.join(", ", items) + "]}";
    }

    /**
     * Index 1 of the static view pager is the notifications tab. Idling before and after lets its
     * fetch and list settle.
     */
    private void openNotificationsTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        VehicleListTest.idle();
        ViewPagerFragment.viewPager.setCurrentItem(1);
        VehicleListTest.idle();
    }

    /** Each row of the shown list: its chassis, status and time lines. */
    private String rows() {
        StringBuilder out = new StringBuilder();
        for (ListView listView : TestSupport.views(ViewPagerFragment.viewPager, ListView.class)) {
            ListAdapter adapter = listView.getAdapter();
            // Only shown list views with an adapter count, because the pager also holds lists on
            // hidden pages. Each text line becomes '|', so a row reads chassis|status|time|.
            for (int i = 0; listView.isShown() && adapter != null && i < adapter.getCount(); i++) {
                out.append(TestSupport.texts(adapter.getView(i, null, new FrameLayout(activity))).replace('\n', '|')).append('\n');
            }
        }
        return out.toString();
    }

    @Test
    public void notificationsTabListsTheStoredNotificationsNewestFirst() throws Exception {
        String yesterday = hoursAgo(30);
        String recent = hoursAgo(2);
        answer(server, "/Api/Dashboard", DashboardTest.DASHBOARD, "/Api/Notification", notifications(notification(1, "MA1TA2FEX1A100011", "Delivered", hoursAgo(8 * 24)),
                notification(2, "AB12", "null", yesterday), notification(3, "MA1TA2FEX1A100004", "Dispatched", recent)));
        openNotificationsTab();
        await(() -> !rows().isEmpty());
        // The one older than seven days is purged.
        assertEquals("MA1TA2FEX1A100004|Status : Dispatched|" + recent + "|\nAB12|Status : Not Available|" + yesterday + "|\n", rows());
        // The saved timestamp is the newest notification's time.
        assertEquals(recent, preferences.getDate("notificationTimeStamp"));

        // The refresh item asks for what came after the last one.
        String since = preferences.getDate("notificationTimeStamp");
        answer(server, "/Api/Notification", notifications(notification(4, "MA1TA2FEX1A100007", "Accident", hoursAgo(1))));
        // Counts the earlier requests so the loop below can skip them. With asked = 2, three takes
        // are made and the third is the refresh request.
        int asked = server.getRequestCount();
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_refresh));
        await(() -> rows().startsWith("MA1TA2FEX1A100007"));
        RecordedRequest request = server.takeRequest();
        for (int i = 0; i < asked; i++) {
            request = server.takeRequest();
        }
        // The body is form-encoded, so it is decoded before matching the spaces and colons in the
        // time.
        assertTrue(URLDecoder.decode(request.getBody().readUtf8(), "UTF-8").contains("LastSyncedOn=" + since));
    }

    @Test
    public void notificationsFromTheLastSyncOnAreKeptAndTheLastOnesTimeIsStored() {
        // Since is 10 hours ago. The 11-hour-old entry must be dropped, the one at exactly since
        // must be kept, and the 5- and 3-hour ones too.
        String since = hoursAgo(10);
        preferences.setValue("notificationTimeStamp", since);
        String last = hoursAgo(3);
        answer(server, "/Api/Dashboard", DashboardTest.DASHBOARD, "/Api/Notification", notifications(notification(4, "MA1TA2FEX1A100003", "Old", hoursAgo(11)),
                notification(5, "MA1TA2FEX1A100005", "Same second", since),
                notification(6, "MA1TA2FEX1A100006", "New", hoursAgo(5)), notification(7, "MA1TA2FEX1A100004", "Newer", last)));
        openNotificationsTab();
        // Waits until the saved timestamp moves to the newest entry, 3 hours ago.
        await(() -> preferences.getDate("notificationTimeStamp").equals(last));
        VehicleListTest.idle();
        ArrayList<Notification> stored = new DatabaseHandler(activity).getNotifications();
        // Three kept, stored newest first: ids 7, 6, then 5.
        assertEquals(3, stored.size());
        assertEquals("7", stored.get(0).getId());
        assertEquals("6", stored.get(1).getId());
        assertEquals("5", stored.get(2).getId());
    }

    @Test
    public void offlineTheStoredNotificationsShowAndWithNoneTheEmptyText() {
        TestSupport.offline();
        openNotificationsTab();
        View empty = ViewPagerFragment.viewPager.findViewById(R.id.txtEmptyList);
        assertTrue(empty.isShown());
        // With nothing stored and no network, the list area shows the empty text.
        assertTrue(TestSupport.texts(empty).startsWith("Do Not Have New Notifications."));
        activity.finish();

        ArrayList<Notification> stored = new ArrayList<>();
        stored.add(new Notification("9", "MA1TA2FEX1A100009", "E9", "Held", hoursAgo(4), "false", "false"));
        // Stores a notification directly, so the reopened tab must show it without the server.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).insertNotifications(stored);
        openNotificationsTab();
        assertTrue(rows().startsWith("MA1TA2FEX1A100009|Status : Held|"));
        // Neither opening of the tab contacted the server.
        assertEquals(0, server.getRequestCount());
    }
}
