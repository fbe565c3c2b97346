/*
 * Exercises GCMIntentService for registration and for incoming pushes. The first test opens the
 * login screen, which shows a progress popup while it waits for a registration id. Tapping Next
 * opens a second popup, and the test then runs each queued service intent synchronously, expecting
 * the id to be saved and both popups closed. The other tests push a message. With no notifications
 * screen in the foreground, a system notification must appear, and its tap intent must open
 * MainActivity on tab 1. With that tab shown, the push must only cause one more notification
 * request and post nothing.
 */
package in.alnovo.vota.dealer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import java.time.Duration;

import in.alnovo.vota.dealer.fragment.NotificationsFragment;
import in.alnovo.vota.dealer.fragment.ViewPagerFragment;
import in.alnovo.vota.dealer.util.SharedPreferencesUtilities;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    @Test
    public void registrationStoresTheIdAndStopsTheProgressBar() {
        Application application = RuntimeEnvironment.getApplication();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Idles one second so the popup shown during startup is present and showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow popup = shadowOf(application).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        // Next, tapped before the id comes, registers once more with a bar of its own.
        ((EditText) activity.findViewById(R.id.editLicenseNum)).setText("DL1001");
        activity.findViewById(R.id.btnNext).performClick();
        PopupWindow second = shadowOf(application).getLatestPopupWindow();
        assertTrue(second.isShowing());

        Intent intent;
        // Drains every started service intent, including the registrations queued by startup and
        // by Next, and handles each one synchronously. Both popups must still be showing until
        // this point.
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
        }
        String id = new SharedPreferencesUtilities(application).getString("gcmId");
        // The saved registration id must be 36 characters long.
        assertEquals(36, id.length());
        // Runs the main-thread work posted by the service so the popups can close before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        assertFalse(second.isShowing());
    }

    /**
     * Builds an intent with the RECEIVE action and the chassisNumber, status and timestamp extras,
     * then hands it straight to the service. No broadcast receiver is involved.
     */
    private static void push(String chassis, String status) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("chassisNumber", chassis).putExtra("status", status)
                .putExtra("timestamp", "17 Dec 2026 09:30:00");
        Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();
    }

    @Test
    public void pushInTheBackgroundPostsANotificationThatOpensTheNotificationsTab() {
        Application application = RuntimeEnvironment.getApplication();
        // No notifications screen is shown (a screen left by an earlier test would still count).
        NotificationsFragment.isInForeground = false;
        push("MA1TA2FEX1A100007", "Accident near Lonavala");

        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(application.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Accident near Lonavala", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The summary line prefixes the chassis number with "Chassis No. ".
        assertEquals("Chassis No. MA1TA2FEX1A100007", notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());

        // The intent saved in the PendingIntent is the one a tap would send. Starting MainActivity
        // with it while offline checks that the intent alone selects tab 1.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        TestSupport.offline();
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // ViewPagerFragment.viewPager is static and is read after the new activity was set up.
        assertEquals(1, ViewPagerFragment.viewPager.getCurrentItem());
    }

    @Test
    public void pushWhileTheNotificationsAreShownOnlyRefreshesThem() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        MockWebServer server = TestSupport.apiServer();
        TestSupport.answer(server, "/Api/Dashboard", DashboardTest.DASHBOARD, "/Api/Notification", DashboardTest.NO_NOTIFICATIONS);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewPagerFragment.viewPager.setCurrentItem(1);
        // Opening the screen and the tab must produce two requests before the push is sent.
        TestSupport.await(() -> server.getRequestCount() == 2);

        push("MA1TA2FEX1A100007", "Accident near Lonavala");
        // The push must add exactly one request. The first two are discarded, and the third must
        // be the notification fetch.
        TestSupport.await(() -> server.getRequestCount() == 3);
        server.takeRequest();
        server.takeRequest();
        assertEquals("/Api/Notification?type=getvehiclenotification", server.takeRequest().getPath());
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // While the tab is shown, the push posts no system notification.
        assertEquals(0, shadowOf(manager).size());
        main.destroy();
        // Destroying the activity must clear the static foreground flag, so the next test starts
        // without it.
        assertFalse(NotificationsFragment.isInForeground);
        // This test creates its own server, so it shuts it down itself.
        server.shutdown();
    }
}
