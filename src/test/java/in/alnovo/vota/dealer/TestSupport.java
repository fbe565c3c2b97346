package in.alnovo.vota.dealer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import in.alnovo.vota.dealer.util.SharedPreferencesUtilities;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the mock API server, waiting for OkHttp's callbacks, views. */
final class TestSupport {

    private TestSupport() {
    }

    /** Starts a mock API server and points the app's api preference at it. */
    static MockWebServer apiServer() throws IOException {
        MockWebServer server = new MockWebServer();
        server.start();
        new SharedPreferencesUtilities(RuntimeEnvironment.getApplication()).setValue("api", server.url("/").toString());
        return server;
    }

    /** A mock API server for dealer D1001, logged in. */
    static MockWebServer dealerServer() throws IOException {
        MockWebServer server = apiServer();
        new SharedPreferencesUtilities(RuntimeEnvironment.getApplication()).setValue("objectId", "D1001");
        return server;
    }

    /**
     * Answers each request with the body given after the first key found in its path and form; a
     * null body drops the connection.
     */
    static Dispatcher answer(MockWebServer server, final String... keysAndBodies) {
        Dispatcher answers = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest recorded) {
                String request = requestText(recorded);
                for (int i = 0; i < keysAndBodies.length; i += 2) {
                    if (request.contains(keysAndBodies[i])) {
                        return keysAndBodies[i + 1] == null ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) : json(keysAndBodies[i + 1]);
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        };
        server.setDispatcher(answers);
        return answers;
    }

    /** A request's path and form, where answer and hold look for their keys. */
    private static String requestText(RecordedRequest recorded) {
        return recorded.getPath() + " " + recorded.getBody().clone().readUtf8();
    }

    /** Requests with the key wait for their answer until the returned latch opens. */
    static CountDownLatch hold(MockWebServer server, final Dispatcher answers, final String key) {
        final CountDownLatch latch = new CountDownLatch(1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest recorded) throws InterruptedException {
                if (requestText(recorded).contains(key)) {
                    latch.await();
                }
                return answers.dispatch(recorded);
            }
        });
        return latch;
    }

    interface Steps {
        void run() throws Exception;
    }

    /** What other threads threw and left uncaught while the steps ran; on a device that ends the app. */
    static String uncaught(Steps steps) throws Exception {
        final List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            steps.run();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return thrown.toString();
    }

    /**
     * One vehicle of a vehicleList answer, with every field the app reads: Mumbai-bound, dispatched
     * 12 Dec 2026; driver and delivery date only where the status has them.
     */
    static String vehicle(String chassis, int statusId, String status, String gps, String deliveryDate) {
        return "{\"chasisNumber\": \"" + chassis + "\", \"engineNumber\": \"E-" + chassis + "\", \"vehicleType\": \"SUV\", \"dispatchDate\": \"12 Dec 2026\","
                + " \"deviceAlias\": \"GPS-1\", \"latSource\": \"18.7606\", \"lngSource\": \"73.8636\", \"latDestination\": \"19.1197\", \"lngDestination\": \"72.8464\","
                + " \"modelNo\": \"XUV 300\", \"dealerName\": \"Sharma Motors\", \"dealerContact1\": \"9820012345\", \"dealerContact2\": \"\","
                + " \"driverName\": \"" + (statusId == 6 || statusId == 48 ? "Mahesh Jadhav" : "") + "\", \"driverContact1\": \"\", \"driverContact2\": null, \"licenseNo\": \"\","
                + " \"driverAllotment\": \"\", \"estimatedDeliveredDate\": \"14 Dec 2026 18:00:00\", \"deliveryDate\": \"" + deliveryDate + "\","
                + " \"status\": \"" + status + "\", \"statusAlias\": \"Alias " + statusId + "\", \"statusID\": \"" + statusId + "\", \"gps\": \"" + gps + "\","
                + " \"yardCode\": \"YD-1\", \"plant\": \"Chakan\", \"storageLocation\": \"Block A\", \"zoneCode\": \"Z1\", \"bayNumber\": \"14\","
                + " \"orientation\": \"North\", \"invoiceNumber\": \"INV-1\", \"position\": \"Row 2\"}";
    }

    static String vehicleList(String... vehicles) {
        return "{\"status\": \"1\", \"vehicleList\": [" + String.join(", ", vehicles) + "]}";
    }

    /** Takes every network away, so the app works offline. */
    static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setDefaultNetworkActive(false);
    }

    static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /** Runs the main looper until the condition holds; OkHttp answers on its own thread. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The next screen the activity opened, past the permission requests the host answers. */
    static Intent nextActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** The text of the last dialog shown, title and message together. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        for (TextView textView : views(view, TextView.class)) {
            if (textView.getVisibility() == View.VISIBLE) {
                out.append(textView.getText()).append('\n');
            }
        }
        return out.toString();
    }

    /** Every view of the type in the tree, in layout order. */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
