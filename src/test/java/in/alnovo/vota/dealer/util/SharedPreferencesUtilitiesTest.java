package in.alnovo.vota.dealer.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import in.alnovo.vota.dealer.model.AppConstants;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilitiesTest {

    @Test
    public void theReadyToDispatchListTimestampKeepsToItsOwnKey() {
        SharedPreferencesUtilities preferences = new SharedPreferencesUtilities(RuntimeEnvironment.getApplication());
        HashMap<String, String> counts = new HashMap<>();
        counts.put("Ready To Dispatch", "3");
        preferences.setKpiValues(counts);
        String key = preferences.getSharedPreferencesKey("Ready To Dispatch");
        preferences.setVehicleListTimestamp(key, "17 Dec 2026 09:30:00");

        assertEquals("3", preferences.getKpiValues().get("Ready To Dispatch"));
        preferences.removeTimestamps();
        assertEquals(AppConstants.DEFAULT_TIMESTAMP, preferences.getVehicleListTimeStamp(key));
    }
}
