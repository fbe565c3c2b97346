/*
 * Shows one vehicle's tracked route on a Google map, with a panel holding an SLA countdown, the
 * distance covered and remaining, and the dispatch date. onCreateView runs only for the first
 * view: it reads the Vehicle argument, parses the source and destination coordinates, and sets up
 * the MapView. When the map finishes loading, onMapLoaded starts the progress bar, creates the
 * RouteDesigner, asks the server for tracking data from the dispatch date to now, and places the
 * source and destination markers. onRequestCompleted draws the track and stoppages, fills the
 * panel, starts the ReverseTimer, and then places the camera, while onRequestFailure shows an
 * alert and frames the endpoints.
 */
package in.alnovo.vota.dealer.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import in.alnovo.vota.dealer.R;
import in.alnovo.vota.dealer.VotaDealer;
import in.alnovo.vota.dealer.controller.ReverseTimer;
import in.alnovo.vota.dealer.controller.RouteDesigner;
import in.alnovo.vota.dealer.controller.WebServiceHandler;
import in.alnovo.vota.dealer.controller.WebServiceListener;
import in.alnovo.vota.dealer.model.Stoppage;
import in.alnovo.vota.dealer.model.Vehicle;
import in.alnovo.vota.dealer.model.WebService;
import in.alnovo.vota.dealer.util.GeneralUtilities;
import in.alnovo.vota.dealer.util.SharedPreferencesUtilities;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapFragment extends Fragment implements GoogleMap.OnMapLoadedCallback, WebServiceListener {
    private View rootView;
    private GeneralUtilities generalUtilities;
    private RouteDesigner routeDesigner;
    private GoogleMap map;
    private Vehicle vehicle;
    /**
     * Stays null when its coordinates fail to parse in initializeMap; the camera and route code
     * below checks for that.
     */
    private LatLng source;
    /**
     * Taken from the last tracking point in a response and null until then; the camera branches
     * after a response choose on whether it is set.
     */
    private LatLng current;
    private LatLng destination;
    private Tracker mTracker;

    /**
     * Set only inside the UI runnable of a successful response, and stopped in onDestroy.
     */
    private ReverseTimer reverseTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, so a later onCreateView returns the same map, its
        // overlays and the running countdown without starting a new request.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_map, container, false);
            generalUtilities = new GeneralUtilities(getActivity());
            // Requires a "VEHICLE" Serializable argument; without any arguments, getArguments() is
            // null and this line throws.
            vehicle = (Vehicle) getArguments().getSerializable("VEHICLE");
            mTracker = ((VotaDealer) getActivity().getApplication()).getDefaultTracker();

            initializeMap(savedInstanceState);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        //tracking current screen
        mTracker.setScreenName("Vehicle Tracking");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Refresh and search are hidden here; tracking is requested only once, when the map loads.
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyView() {
        // A view can have only one parent, so the kept view is detached here, before a later
        // onCreateView hands it to a new container.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the countdown started in onRequestCompleted; the timer is null when no successful
        // response arrived. It runs on while the kept view is away, so it is right on return.
        if(reverseTimer != null)
            reverseTimer.stop();
    }

    @Override
    public void onMapLoaded() {
        // This progress bar is stopped only by the runnables posted from onRequestCompleted's
        // finally block or from onRequestFailure.
        generalUtilities.startProgressBar();
        // Created only after the map has loaded, and before the request is sent, so both response
        // handlers can use it.
        routeDesigner = new RouteDesigner(getActivity(), map);
        // The tracking window runs from the vehicle's dispatch date up to the current time.
        startTracking(vehicle.getDispatchDate(), GeneralUtilities.getCurrentTime());
        plotMarkers();
    }

    private void plotMarkers() {
        // Both markers share one try, so if the source marker throws one of the caught exceptions,
        // the destination marker is not added either.
        try {
            map.addMarker(new MarkerOptions().title("Source").position(source).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_source)));
            map.addMarker(new MarkerOptions().title("Destination").position(destination).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_destination)));
        } catch (NullPointerException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void initializeMap(Bundle savedInstanceState) {
        // Both parses share one try: a bad source value, such as "abc", skips the destination line
        // too, leaving both null, while a bad destination value leaves only destination null.
        try {
            source = new LatLng(Double.parseDouble(vehicle.getLatSource()), Double.parseDouble(vehicle.getLngSource()));
            destination = new LatLng(Double.parseDouble(vehicle.getLatDestination()), Double.parseDouble(vehicle.getLngDestination()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        MapView mapView = (MapView) rootView.findViewById(R.id.mapView);
        // The MapView gets onCreate and onResume here, only once, when the view is first inflated.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        MapsInitializer.initialize(getActivity());
        // If getMap returns null, no load callback is set, so onMapLoaded never runs and no
        // tracking request is sent.
        map = mapView.getMap();

        if (map != null)
            map.setOnMapLoadedCallback(this);
    }

    /**
     * The response comes back to this fragment through onRequestCompleted or onRequestFailure,
     * because the handler's listener is set to this.
     */
    private void startTracking(String from, String to) {
        HashMap<String, String> formData = new HashMap<>();
        formData.put("ChasisNumber", vehicle.getChasisNumber());
        formData.put("EngineNumber", vehicle.getEngineNumber());
        formData.put("FromDate", from);
        formData.put("ToDate", to);
        formData.put("Category", "DISPATCHED");
        formData.put("RequireStoppages", "true");
        formData.put("InvoiceNumber", vehicle.getInvoiceNumber());

        WebServiceHandler webServiceHandler = new WebServiceHandler(getActivity());
        webServiceHandler.webServiceListener = this;
        webServiceHandler.requestToServer(new SharedPreferencesUtilities(getActivity()).getApiEndPoint() + "Api/Tracking?type=liveTrackingMobile", WebService.VEHICLE_TRACKING, formData, false);
    }

    @Override
    public void onRequestCompleted(String response, int api) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            final PolylineOptions polylineOptions = new PolylineOptions();
            final LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();

            // Any status other than "1" shows the server's message and draws no data, but the
            // finally block still places the camera.
            if (jsonObject.getString("status").equals("1")) {
                JSONArray jsonArrayTrackingList = jsonObject.getJSONArray("trackingList");
                JSONArray jsonArrayStoppagesList = jsonObject.getJSONArray("stoppageList");
                LatLng latLng;

                // The last array element gives the current position: with 3 points, index 2 is
                // used. An empty list leaves current null.
                if(jsonArrayTrackingList.length() >= 1) {
                    current = new LatLng(jsonArrayTrackingList.getJSONObject(jsonArrayTrackingList.length() - 1).getDouble("lat"),
                            jsonArrayTrackingList.getJSONObject(jsonArrayTrackingList.length() - 1).getDouble("lng"));
                }

                // Each point goes into the polyline and the bounds builder in response order, so
                // the line follows the route as sent.
                for (int i = 0; i < jsonArrayTrackingList.length(); i++) {
                    JSONObject trackingObject = jsonArrayTrackingList.getJSONObject(i);
                    latLng = new LatLng(trackingObject.getDouble("lat"), trackingObject.getDouble("lng"));
                    polylineOptions.add(latLng); //adding to polyline
                    latLngBuilder.include(latLng); //including in bounds
                }

                // Every stoppage is plotted, however many tracking points there are.
                for (int i = 0; i < jsonArrayStoppagesList.length(); i++) {
                    JSONObject stoppageObject = jsonArrayStoppagesList.getJSONObject(i);
                    // stoppageTime must be an integer string. A non-numeric value throws, and the
                    // outer catch then drops the rest of the stoppages and the whole info panel.
                    routeDesigner.plotStoppage(new Stoppage(Integer.parseInt(stoppageObject.getString("stoppageTime")),
                            stoppageObject.getString("deviceAlias"),
                            stoppageObject.getString("logTime"),
                            stoppageObject.getString("stoppageNo"),
                            stoppageObject.getString("stoppageEndTime"),
                            stoppageObject.getString("batteryStatus"),
                            stoppageObject.getString("gpsStatus"),
                            new LatLng(stoppageObject.getDouble("lat"), stoppageObject.getDouble("lng"))
                    ));
                }

                //parsing data of info window and displaying it
                final JSONObject jsonObjectInfo = jsonObject.getJSONObject("vehicleInfoWindow");
                // org.json returns the text "null" for a JSON null, which becomes 0 seconds here.
                // For example, "3600" starts a one-hour countdown, and an empty string throws
                // NumberFormatException.
                final int slaCounterInSec = Integer.parseInt(!jsonObjectInfo.getString("sla_counter_in_sec").equals("null") ? jsonObjectInfo.getString("sla_counter_in_sec") : "0");
                // For example, "12.5" becomes "   12.5 KM", while "" or "null" becomes "   Not
                // Available"; the remaining distance below follows the same rule.
                final String coveredText = (!jsonObjectInfo.getString("km_covered").equals("null") && !jsonObjectInfo.getString("km_covered").equals("")) ? "   " + jsonObjectInfo.getString("km_covered") + " KM" : "   Not Available";
                final String remainingText = (!jsonObjectInfo.getString("km_remaining").equals("null") && !jsonObjectInfo.getString("km_remaining").equals("")) ? "   " + jsonObjectInfo.getString("km_remaining") + " KM" : "   Not Available";
                // Only the text "null" falls back here, so an empty value shows just the three
                // leading spaces.
                final String dispatchDate = (!jsonObjectInfo.getString("dispatch_date_time").equals("null")) ? "   " + jsonObjectInfo.getString("dispatch_date_time") : "   Not Available";

                // If the fragment is no longer attached, getActivity() is null and this call
                // throws; the outer catch absorbs it, and nothing from this runnable is shown.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView txtCounter;
                        txtCounter = (TextView) rootView.findViewById(R.id.txtCounter);
                        txtCounter.setTypeface(txtCounter.getTypeface(), Typeface.BOLD);
                        // The field keeps the latest timer so that onDestroy can stop it.
                        reverseTimer = new ReverseTimer(getActivity(), txtCounter);
                        reverseTimer.start(slaCounterInSec);
                        ((TextView) rootView.findViewById(R.id.txtCoveredDistance)).setText(coveredText);
                        ((TextView) rootView.findViewById(R.id.txtRemainingDistance)).setText(remainingText);
                        ((TextView) rootView.findViewById(R.id.txtDispatchDate)).setText(dispatchDate);

                        // With more than one point, the fragment draws the grey remaining route,
                        // the blue travelled polyline and the current marker. With exactly one
                        // point, it adds only the marker. With none, it adds nothing here.
                        if (polylineOptions.getPoints().size() > 1) {

                            // The grey remaining path runs from the current position to the
                            // destination and is skipped when the destination failed to parse.
                            if (destination != null) //drawing direction API path using polyline
                                routeDesigner.drawByGoogleApi(current, destination, "#ababab", "#9b9b9b");

                            //adding polyline to map
                            routeDesigner.drawByPolyline(polylineOptions, "#0bb4fa", "#1c83bf", latLngBuilder);

                            //adding current location marker
                            map.addMarker(new MarkerOptions().title("Current Location").position(current).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_current)));
                        } else if (polylineOptions.getPoints().size() == 1) {
                            //adding current location marker
                            map.addMarker(new MarkerOptions().title("Current Location").position(current).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_current)));
                        }
                    }
                });
            } else
                generalUtilities.showAlertDialog("Request Cancelled", jsonObject.getString("message"));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after success, a non-"1" status or a parse error alike, so the progress bar
            // always stops. Without a current position, a grey source-to-destination path is
            // drawn. With only a current position, the camera centres on it. Otherwise the camera
            // frames source and destination when both exist. The root view posts it, as the user
            // may have left the screen and the fragment its activity.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (current == null && destination != null && source != null) {
                        //drawing direction API path in grey color between source and destination
                        routeDesigner.drawByGoogleApi(source, destination, "#ababab", "#9b9b9b");
                        generalUtilities.stopProgressBar();
                        routeDesigner.animateCameraToGroup(100, source, destination);
                    } else if (current != null && destination == null && source == null) {
                        generalUtilities.stopProgressBar();
                        routeDesigner.animateCameraToGroup(100, current);
                    } else {
                        // When current is set and only one endpoint parsed, or when none of the
                        // three positions exist, the camera is not moved at all.
                        if (source != null && destination != null) //moving camera to src and dest
                            routeDesigner.animateCameraToGroup(100, source, destination);
                        generalUtilities.stopProgressBar();
                    }
                }
            });
        }
    }

    @Override
    public void onRequestFailure(IOException e, int api) {
        // On failure the camera jumps to source and destination without animation, and no tracking
        // data is drawn. Posted through the root view, as in onRequestCompleted.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                generalUtilities.stopProgressBar();
                generalUtilities.showAlertDialog("Error", getResources().getString(R.string.request_failure));

                // This needs both endpoints. routeDesigner already exists here, because the
                // request is sent only after onMapLoaded creates it.
                if (destination != null && source != null) //moving camera to src and dest
                    routeDesigner.moveCameraToGroup(100, source, destination);
            }
        });
    }
}
