/*
 * Tests the vehicle tracking map, reached as a dealer would: in-transit tile, first vehicle, map
 * button. One dispatcher answers the dashboard, notification, vehicle list, tracking and
 * directions requests. The directions URL constant points at the mock server during each test and
 * is restored afterwards. The assertions read the markers, polylines and camera updates the map
 * holds, plus the panel texts. The cases are a full track with stoppages, no tracking point, one
 * point, a failed tracking request, and leaving before the tracking answer.
 */
package in.alnovo.vota.dealer;

import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import in.alnovo.vota.dealer.model.AppConstants;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static in.alnovo.vota.dealer.TestSupport.answer;
import static in.alnovo.vota.dealer.TestSupport.await;
import static in.alnovo.vota.dealer.TestSupport.vehicle;
import static in.alnovo.vota.dealer.TestSupport.vehicleList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    /**
     * The destination the screen uses, as the directions query and the second marker show.
     */
    private static final LatLng DESTINATION = new LatLng(19.1197, 72.8464);
    /** Google's documented example of an encoded polyline and its three points. */
    private static final String ROUTE = "{\"status\": \"OK\", \"routes\": [{\"overview_polyline\": {\"points\": \"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}}]}";
    /**
     * Three stoppages numbered 1 to 3, which become the markers "Stoppage 1" to "Stoppage 3".
     */
    private static final String STOPPAGES = "[" + stoppage(1, 18.73, 73.67) + ", " + stoppage(2, 18.75, 73.41) + ", " + stoppage(3, 18.82, 73.28) + "]";

    /**
     * DIRECTIONS_API is static and shared, so its value is saved here and restored in tearDown.
     */
    private final String directionsApi = AppConstants.DIRECTIONS_API;
    private MockWebServer server;
    private MainActivity activity;
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.dealerServer();
        AppConstants.DIRECTIONS_API = server.url("/maps/api/directions/json").toString();
    }

    @After
    public void tearDown() throws Exception {
        AppConstants.DIRECTIONS_API = directionsApi;
        server.shutdown();
    }

    /**
     * Builds one stoppage as JSON. Its fixed times, battery and GPS fields produce the snippet
     * asserted for the third stoppage marker.
     */
    private static String stoppage(int number, double lat, double lng) {
        return "{\"stoppageTime\": \"25\", \"deviceAlias\": \"GPS-1\", \"logTime\": \"16 Dec 2026 10:10:00\", \"stoppageNo\": \"" + number
                + "\", \"stoppageEndTime\": \"16 Dec 2026 10:35:00\", \"batteryStatus\": \"Low\", \"gpsStatus\": \"On\", \"lat\": " + lat + ", \"lng\": " + lng + "}";
    }

    /**
     * The points are inserted raw into trackingList, so an empty string gives an empty list. The
     * remaining value is raw JSON, so "null" or a quoted number can be passed. The SLA is 3600
     * seconds.
     */
    private static String tracking(String points, String stoppages, String remaining) {
        return "{\"status\": \"1\", \"trackingList\": [" + points + "], \"stoppageList\": " + stoppages + ", \"vehicleInfoWindow\": {\"sla_counter_in_sec\": 3600,"
                + " \"km_covered\": \"89.2\", \"km_remaining\": " + remaining + ", \"dispatch_date_time\": \"16 Dec 2026 08:00:00\"}}";
    }

    /** As a dealer does: the in-transit tile, the first GPS vehicle, its map button. */
    private void openMap(String tracking) {
        openMap(tracking, false);
    }

    /** Held, the tracking answer waits until the returned latch opens. */
    private CountDownLatch openMap(String tracking, boolean held) {
        // Each path or form fragment is paired with its answer. The vehicle list answer is keyed
        // by the form fragment Status=in_transit. A null tracking answer makes the tracking
        // request fail, as the failure case shows.
        Dispatcher answers = answer(server, "/Api/Dashboard", DashboardTest.DASHBOARD, "/Api/Notification", DashboardTest.NO_NOTIFICATIONS, "/maps/api/directions", ROUTE,
                "Status=in_transit", vehicleList(vehicle("MA1TA2FEX1A100004", 6, "In-Transit", "yes", "")), "/Api/Tracking", tracking);
        // The hold is installed before the activity is built, because the tracking request goes
        // out as soon as the map opens.
        CountDownLatch answer = held ? TestSupport.hold(server, answers, "/Api/Tracking") : null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        VehicleListTest.idle();
        activity.findViewById(R.id.cardViewInTransit).performClick();
        await(() -> !VehicleListTest.lists(activity.findViewById(R.id.main_container)).isEmpty());
        // Clicking row 0 with no view opens the first vehicle in the list.
        TestSupport.views(activity.findViewById(R.id.main_container), ListView.class).get(0).performItemClick(null, 0, 0);
        VehicleListTest.idle();
        activity.findViewById(R.id.fabMap).performClick();
        VehicleListTest.idle();
        map = ((MapView) activity.findViewById(R.id.mapView)).getMap();
        return answer;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (MarkerOptions marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Takes requests in arrival order, skipping those whose path lacks the prefix, and blocks
     * until one matches. Skipped requests are lost to later calls.
     */
    private RecordedRequest request(String path) throws InterruptedException {
        RecordedRequest request;
        do {
            request = server.takeRequest();
        } while (!request.getPath().startsWith(path));
        return request;
    }

    /**
     * Compares the colour, the exact width (delta 0) and the points of a drawn line.
     */
    private static void assertLine(PolylineOptions line, String color, float width, List<LatLng> points) {
        assertEquals(Color.parseColor(color), line.getColor());
        assertEquals(width, line.getWidth(), 0);
        assertEquals(points, line.getPoints());
    }

    /**
     * Compares the two corners of the camera update's bounds.
     */
    private static void assertFrames(CameraUpdate camera, LatLng southwest, LatLng northeast) {
        assertEquals(southwest, camera.bounds.southwest);
        assertEquals(northeast, camera.bounds.northeast);
    }

    @Test
    public void mapShowsThePathStoppagesRemainingRouteAndPanel() throws Exception {
        openMap(tracking("{\"lat\": 18.7606, \"lng\": 73.8636}, {\"lat\": 18.9894, \"lng\": 73.1175}", STOPPAGES, "null"));
        // Four polylines mean a border and a line for the travelled path, and again for the
        // remaining route.
        await(() -> map.getPolylines().size() == 4 && map.getCameraUpdates().size() == 2);

        String form = request("/Api/Tracking").getBody().readUtf8();
        assertTrue(form, form.contains("ChasisNumber=MA1TA2FEX1A100004") && form.contains("RequireStoppages=true"));
        // Marker order is source, destination, the stoppages in list order, and finally the
        // current location.
        assertEquals("[Source, Destination, Stoppage 1, Stoppage 2, Stoppage 3, Current Location]", titles().toString());
        assertEquals(R.drawable.ic_marker_source, map.getMarkers().get(0).getIcon().resourceId);
        assertEquals(DESTINATION, map.getMarkers().get(1).getPosition());
        // The snippet joins logTime, stoppageEndTime, stoppageTime in minutes, and the battery and
        // GPS states.
        assertEquals("16 Dec 2026 10:10:00 to 16 Dec 2026 10:35:00 (25 min), Battery Low, GPS On", map.getMarkers().get(4).getSnippet());
        LatLng current = new LatLng(18.9894, 73.1175);
        // The current location is the last tracking point.
        assertEquals(current, map.getMarkers().get(5).getPosition());

        // The travelled path over its border, then the remaining route from the Directions service.
        List<LatLng> path = map.getPolylines().get(1).getPoints();
        // The travelled path holds exactly the two tracking points.
        assertEquals(2, path.size());
        // The 16-wide border is drawn first, under the 10-wide line.
        assertLine(map.getPolylines().get(0), "#1c83bf", 16, path);
        assertLine(map.getPolylines().get(1), "#0bb4fa", 10, path);
        List<LatLng> route = new ArrayList<>();
        route.add(new LatLng(38.5, -120.2));
        route.add(new LatLng(40.7, -120.95));
        route.add(new LatLng(43.252, -126.453));
        // The route from the directions answer gives these three points, drawn in grey with the
        // same widths.
        assertLine(map.getPolylines().get(2), "#9b9b9b", 16, route);
        assertLine(map.getPolylines().get(3), "#ababab", 10, route);
        // The directions origin is the current location, not the source.
        assertEquals("/maps/api/directions/json?origin=18.9894,73.1175&destination=19.1197,72.8464", request("/maps").getPath());
        // The first frame covers the travelled path. Southwest takes the smaller latitude,
        // 18.7606, and the smaller longitude, 73.1175; northeast takes 18.9894 and 73.8636.
        assertFrames(map.getCameraUpdates().get(0), new LatLng(18.7606, 73.1175), new LatLng(18.9894, 73.8636));
        // The second frame widens to the destination: latitude up to 19.1197 and longitude down to
        // 72.8464.
        assertFrames(map.getCameraUpdates().get(1), new LatLng(18.7606, 72.8464), new LatLng(19.1197, 73.8636));

        // The SLA counter is already counting down from 3600 seconds, so only its prefix is fixed.
        assertTrue(text(R.id.txtCounter), text(R.id.txtCounter).startsWith("SLA 00:00:59:5"));
        assertEquals("   89.2 KM", text(R.id.txtCoveredDistance));
        // A null km_remaining shows "Not Available"; a value shows as kilometres, as the next test
        // checks.
        assertEquals("   Not Available", text(R.id.txtRemainingDistance));
        assertEquals("   16 Dec 2026 08:00:00", text(R.id.txtDispatchDate));
    }

    @Test
    public void withoutTrackingTheRouteRunsFromSourceAndAFailureShowsTheEnds() throws Exception {
        // With no tracking points there are only source and destination markers. The route starts
        // from the source, and a single camera update frames both ends.
        openMap(tracking("", "[]", "\"32.0\""));
        await(() -> map.getPolylines().size() == 2);
        assertEquals("[Source, Destination]", titles().toString());
        assertEquals("/maps/api/directions/json?origin=18.7606,73.8636&destination=19.1197,72.8464", request("/maps").getPath());
        assertEquals(1, map.getCameraUpdates().size());
        assertFrames(map.getCameraUpdates().get(0), new LatLng(18.7606, 72.8464), new LatLng(19.1197, 73.8636));
        assertEquals("   32.0 KM", text(R.id.txtRemainingDistance));
        // Finishing lets the next openMap build a new activity with new answers.
        activity.finish();

        // One point: only the current location is marked; nothing is drawn.
        openMap(tracking("{\"lat\": 18.9, \"lng\": 73.1}", "[]", "null"));
        await(() -> titles().contains("Current Location"));
        // Idling after the marker appears lets any drawing finish before asserting that no
        // polyline exists.
        VehicleListTest.idle();
        assertEquals("[Source, Destination, Current Location]", titles().toString());
        assertEquals(0, map.getPolylines().size());
        activity.finish();

        // The request fails: an alert, and the camera moves to source and destination.
        openMap(null);
        await(() -> map.getCameraUpdates().size() == 1);

        assertTrue(TestSupport.dialogText().contains(activity.getString(R.string.request_failure)));
        // On failure, the frame covers the same source and destination bounds as in the
        // no-tracking case.
        assertFrames(map.getCameraUpdates().get(0), new LatLng(18.7606, 72.8464), new LatLng(19.1197, 73.8636));
        assertEquals("[Source, Destination]", titles().toString());
    }

    @Test
    public void leavingBeforeTheTrackingAnswersKeepsTheAppRunning() throws Exception {
        // Runs once with an empty tracking answer and once with a failing tracking request.
        for (String tracking : new String[]{tracking("", "[]", "null"), null}) {
            assertEquals("[]", TestSupport.uncaught(() -> {
                // Back is pressed while the tracking answer is held. Releasing the latch lets the
                // answer arrive after the map is gone. The request wait, the sleep and the idle
                // let its handling run inside the block.
                CountDownLatch answer = openMap(tracking, true);
                activity.onBackPressed();
                answer.countDown();
                request("/Api/Tracking");
                Thread.sleep(300);
                VehicleListTest.idle();
            }));
            // After back, the vehicle's details screen is showing again.
            assertEquals("MA1TA2FEX1A100004", text(R.id.txtChassisNumber));
            activity.finish();
        }
    }
}
