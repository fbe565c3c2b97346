/*
 * Tests the two-page login screen against a mock server. On the licence page, Next posts to
 * /Api/Authorization; on the PIN page, Login posts again with the PIN. setUp grants the
 * phone-state permission, gives the device a fixed IMEI and saves a registration id. It then
 * builds the activity and delivers a granted permission result, so each test starts on page 0 with
 * everything the requests need. The tests check the posted forms, the values kept in shared
 * preferences, the page flips, and the errors shown for bad input and refusals.
 */
package in.alnovo.vota.dealer;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.design.widget.TextInputLayout;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.alnovo.vota.dealer.util.SharedPreferencesUtilities;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static in.alnovo.vota.dealer.TestSupport.await;
import static in.alnovo.vota.dealer.TestSupport.dialogText;
import static in.alnovo.vota.dealer.TestSupport.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * A successful authorization answer. Its deviceAlias and userCode end up in preferences as
     * deviceAlias and objectId. The refusal test swaps userType to "Transporter" to get an error
     * instead.
     */
    private static final String DEALER = "{\"status\": \"1\", \"deviceAlias\": \"DEV1001\", \"userType\": \"Dealer\", \"token\": \"t\","
            + " \"applicationUser\": \"Sharma Motors\", \"userCode\": \"D1001\", \"contactNumber1\": \"9820012345\", \"contactNumber2\": \"\","
            + " \"city\": \"Mumbai\", \"state\": \"Maharashtra\", \"managerName\": \"R. Sharma\", \"address\": \"12 Link Road\"}";

    private MockWebServer server;
    private SharedPreferencesUtilities preferences;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A fixed IMEI lets the form and the IMEI label be matched exactly.
        shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        server = TestSupport.apiServer();
        preferences = new SharedPreferencesUtilities(application);
        // Next sends nothing without a non-empty gcmId, as the last section of the error test
        // shows.
        preferences.setValue("gcmId", "registration-1");
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The user allows the permission the screen asks for.
        activity.onRequestPermissionsResult(786, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Types a licence number and taps Next.
     */
    private void next(String licence) {
        ((EditText) activity.findViewById(R.id.editLicenseNum)).setText(licence);
        activity.findViewById(R.id.btnNext).performClick();
    }

    /**
     * Types a PIN and taps Login.
     */
    private void login(String pin) {
        ((EditText) activity.findViewById(R.id.editPinTypeNum)).setText(pin);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    /**
     * Returns the error text of a TextInputLayout, or null when none is set.
     */
    private CharSequence error(int layout) {
        return ((TextInputLayout) activity.findViewById(layout)).getError();
    }

    @Test
    public void licenceNumberOpensThePinPage() throws Exception {
        server.enqueue(json(DEALER));
        // The number is typed in lower case. The form must carry it upper-cased, while the label
        // shows it as typed.
        next("dl1001");

        RecordedRequest request = server.takeRequest();
        assertEquals("/Api/Authorization", request.getPath());
        String form = request.getBody().readUtf8();
        assertTrue(form, form.contains("RegistrationNo=DL1001") && form.contains("Imei=356938035643809") && form.contains("DeviceGcmId=registration-1"));
        ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.viewFlipper);
        // The page flips only after the answer arrives, so the test polls for it.
        await(() -> flipper.getDisplayedChild() == 1);
        assertEquals("V-Code dl1001", ((TextView) activity.findViewById(R.id.txtLicenseNo)).getText().toString());
        assertEquals("IMEI 356938035643809", ((TextView) activity.findViewById(R.id.txtImei)).getText().toString());
        assertEquals("DEV1001", preferences.getString("deviceAlias"));
        assertEquals("D1001", preferences.getString("objectId"));

        // The back arrow returns to the licence page.
        activity.findViewById(R.id.imgBack).performClick();
        // The back arrow flips the page synchronously, so no wait is needed.
        assertEquals(0, flipper.getDisplayedChild());
    }

    @Test
    public void pinLogsInAndOpensMain() throws Exception {
        server.enqueue(json(DEALER));
        // MockWebServer serves enqueued answers in order, so this one answers the PIN request.
        server.enqueue(json("{\"status\": \"1\"}"));
        next("DL1001");
        // Consumes the licence request so the next takeRequest returns the PIN request.
        server.takeRequest();
        await(() -> ((ViewFlipper) activity.findViewById(R.id.viewFlipper)).getDisplayedChild() == 1);

        login("4321");
        RecordedRequest request = server.takeRequest();
        assertEquals("/Api/Authorization?Pin=YOUR_API_PIN", request.getPath());
        String form = request.getBody().readUtf8();
        // The PIN request must carry the typed PIN and the device alias saved from the first
        // answer.
        assertTrue(form, form.contains("DevicePin=4321") && form.contains("DeviceAlias=DEV1001"));
        // Success finishes the login screen and starts MainActivity. The PIN is saved only on
        // success, since a refused PIN leaves it empty later.
        await(activity::isFinishing);
        assertEquals("4321", preferences.getString("pin"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongInputAndRefusalsShowTheirErrors() throws Exception {
        // Empty licence number.
        next("  ");
        // A number made only of spaces counts as empty and produces the licence error.
        assertEquals(activity.getString(R.string.license_error), error(R.id.txtInputLayoutLicenseNum));

        // The server refuses the licence: its message is shown.
        server.enqueue(json("{\"status\": \"0\", \"message\": \"No dealer is registered under licence number X1.\"}"));
        next("X1");
        await(() -> dialogText().contains("No dealer is registered under licence number X1."));
        // The refusal dialog shows the server's message together with "Request Cancelled".
        assertTrue(dialogText().contains("Request Cancelled"));

        // A user of another type is no dealer.
        ((TextInputLayout) activity.findViewById(R.id.txtInputLayoutLicenseNum)).setError(null);
        server.enqueue(json(DEALER.replace("\"Dealer\"", "\"Transporter\"")));
        next("TR3003");
        await(() -> error(R.id.txtInputLayoutLicenseNum) != null);
        // The transporter's deviceAlias is not saved.
        assertEquals("", preferences.getString("deviceAlias"));

        // Without a GCM registration id nothing is sent.
        preferences.setValue("gcmId", "");
        next("DL1001");
        // No request is made, so idling the looper is enough. The count stays at 2, from X1 and
        // TR3003.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(dialogText().contains("Network Error"));
        assertEquals(2, server.getRequestCount());

        // A PIN under four characters.
        login("123");
        // A three-digit PIN is rejected on the device with the empty-PIN error.
        assertEquals(activity.getString(R.string.empty_pin_error), error(R.id.txtInputLayoutPinNum));

        // The server refuses the PIN.
        server.enqueue(json("{\"status\": \"0\", \"message\": \"The PIN is incorrect.\"}"));
        login("0000");
        await(() -> dialogText().contains("The PIN is incorrect."));
        // A refused PIN leaves the saved PIN empty and keeps the login screen open.
        assertEquals("", preferences.getString("pin"));
        assertFalse(activity.isFinishing());
    }
}
