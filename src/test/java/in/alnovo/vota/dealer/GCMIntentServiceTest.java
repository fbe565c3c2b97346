package in.alnovo.vota.dealer;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import java.time.Duration;

import in.alnovo.vota.dealer.util.SharedPreferencesUtilities;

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow popup = shadowOf(application).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());

        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
        }
        String id = new SharedPreferencesUtilities(application).getString("gcmId");
        assertEquals(36, id.length());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
    }
}
