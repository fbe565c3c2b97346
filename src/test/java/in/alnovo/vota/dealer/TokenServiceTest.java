/*
 * Follows the token refresh end to end. Launching SplashActivity schedules a repeating alarm whose
 * intent targets AlarmReceiver. Calling the receiver starts TokenService, which posts a password
 * grant to /Token using the stored deviceAlias and pin. The service saves the token as its type
 * and value joined by a space, and saves the expiry as text. A second run sends that token in the
 * Authorization header, and a 400 refusal leaves the stored token as it was.
 */
package in.alnovo.vota.dealer;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import in.alnovo.vota.dealer.controller.AlarmReceiver;
import in.alnovo.vota.dealer.controller.TokenService;
import in.alnovo.vota.dealer.model.AppConstants;
import in.alnovo.vota.dealer.util.SharedPreferencesUtilities;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static in.alnovo.vota.dealer.TestSupport.await;
import static in.alnovo.vota.dealer.TestSupport.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TokenServiceTest {

    @Test
    public void alarmRefreshesTheTokenThatLaterRequestsCarry() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        MockWebServer server = TestSupport.apiServer();
        SharedPreferencesUtilities preferences = new SharedPreferencesUtilities(application);
        preferences.setValue("deviceAlias", "DEV1001");
        preferences.setValue("pin", "4321");

        // Only setting up the splash is needed; the next line shows it has scheduled the alarm.
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The interval is DEFAULT_ALARM minutes in milliseconds; a value of 15, for example, would
        // give 15 × 60 × 1000 = 900000 ms.
        assertEquals(AppConstants.DEFAULT_ALARM * 60 * 1000L, alarm.getIntervalMs());
        // The shadow keeps the intent wrapped in the alarm's PendingIntent, which is what fires
        // when the alarm goes off.
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), broadcast.getComponent().getClassName());

        // Calling onReceive directly stands in for the alarm firing, without advancing the clock
        // by the interval.
        new AlarmReceiver().onReceive(application, broadcast);
        Intent start = shadowOf(application).getNextStartedService();
        assertEquals(TokenService.class.getName(), start.getComponent().getClassName());

        // No dispatcher is set on this server, so enqueued responses are served in order, one per
        // request.
        server.enqueue(json("{\"access_token\": \"abc123\", \"token_type\": \"bearer\", \"expires_in\": 1800}"));
        Robolectric.buildService(TokenService.class, start).create().startCommand(0, 1);
        // takeRequest blocks until the service's request reaches the server.
        RecordedRequest request = server.takeRequest();
        assertEquals("/Token", request.getPath());
        String form = request.getBody().readUtf8();
        assertTrue(form, form.contains("grant_type=password") && form.contains("username=DEV1001") && form.contains("password=4321"));
        // No token is stored yet, so the first request carries no Authorization header.
        assertNull(request.getHeader("Authorization"));
        // The token is saved from OkHttp's callback thread, so the test polls; "bearer" + " " +
        // "abc123" gives the expected value.
        await(() -> preferences.getToken().equals("bearer abc123"));
        // The expires_in number 1800 is stored and read back as the string "1800".
        assertEquals("1800", preferences.getExpiry());

        // The next request carries the token; a refusal keeps it.
        server.enqueue(json("{\"error\": \"invalid_grant\"}").setResponseCode(400));
        // The second start uses start id 2 against the queued 400 answer.
        Robolectric.buildService(TokenService.class, start).create().startCommand(0, 2);
        // The stored token from the first run is now sent as the Authorization header.
        assertEquals("bearer abc123", server.takeRequest().getHeader("Authorization"));
        assertEquals("bearer abc123", preferences.getToken());
        // Shut down here because the test has no @After method.
        server.shutdown();
    }
}
