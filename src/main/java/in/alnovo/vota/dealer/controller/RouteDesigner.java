package in.alnovo.vota.dealer.controller;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import in.alnovo.vota.dealer.model.AppConstants;
import in.alnovo.vota.dealer.model.Stoppage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Draws on the tracking map: stoppage markers, paths with a border, the route the Directions web
 * service gives between two points, and camera moves that frame a group of points.
 */
public class RouteDesigner {
    private static final float LINE_WIDTH = 10;
    private static final float BORDER_WIDTH = 16;

    private final Activity activity;
    private final GoogleMap map;

    public RouteDesigner(Activity activity, GoogleMap map) {
        this.activity = activity;
        this.map = map;
    }

    /**
     * Marks a stoppage, titled with its number; the snippet tells how long it lasted and the
     * battery and GPS state. It may be called off the UI thread; the marker is added on it.
     */
    public void plotStoppage(Stoppage stoppage) {
        final MarkerOptions marker = new MarkerOptions()
                .position(stoppage.getLocation())
                .title("Stoppage " + stoppage.getStoppageNo())
                .snippet(stoppage.getLogTime() + " to " + stoppage.getStoppageEndTime() + " (" + stoppage.getStoppageTime() + " min), Battery "
                        + stoppage.getBatteryStatus() + ", GPS " + stoppage.getGpsStatus());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                map.addMarker(marker);
            }
        });
    }

    /**
     * Draws the path in its colour over a wider line in the border colour, and fits the camera
     * to the bounds.
     */
    public void drawByPolyline(PolylineOptions polylineOptions, String color, String borderColor, LatLngBounds.Builder bounds) {
        drawWithBorder(polylineOptions, color, borderColor);
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
    }

    /**
     * Asks the Directions web service for the route from origin to destination and draws it with
     * a border once it arrives.
     */
    public void drawByGoogleApi(LatLng origin, LatLng destination, final String color, final String borderColor) {
        String url = AppConstants.DIRECTIONS_API + "?origin=" + origin.latitude + "," + origin.longitude
                + "&destination=" + destination.latitude + "," + destination.longitude;
        WebServiceHandler.CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("RouteDesigner", "Directions request failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String points = new JSONObject(response.body().string()).getJSONArray("routes").getJSONObject(0)
                            .getJSONObject("overview_polyline").getString("points");
                    final PolylineOptions route = new PolylineOptions().addAll(decodePolyline(points));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            drawWithBorder(route, color, borderColor);
                        }
                    });
                } catch (JSONException e) {
                    Log.e("RouteDesigner", "No route in the Directions answer", e);
                } finally {
                    response.close();
                }
            }
        });
    }

    public void animateCameraToGroup(int padding, LatLng... points) {
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsOf(points), padding));
    }

    public void moveCameraToGroup(int padding, LatLng... points) {
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsOf(points), padding));
    }

    private void drawWithBorder(PolylineOptions polylineOptions, String color, String borderColor) {
        map.addPolyline(new PolylineOptions().addAll(polylineOptions.getPoints()).color(Color.parseColor(borderColor)).width(BORDER_WIDTH));
        map.addPolyline(polylineOptions.color(Color.parseColor(color)).width(LINE_WIDTH));
    }

    private static LatLngBounds boundsOf(LatLng... points) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        return builder.build();
    }

    /**
     * Decodes Google's encoded polyline format: per point, the latitude and longitude change in
     * 1e-5 degrees, zig-zag signed, in 5-bit chunks offset by 63.
     */
    static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int i = 0; i < 2; i++) {
                int shift = 0;
                int result = 0;
                int chunk;
                do {
                    chunk = encoded.charAt(index++) - 63;
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                delta[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
