/*
 * Reads and writes app settings in one private SharedPreferences file named by PREFERENCES, with
 * the public constants serving as its keys. Getters never return null for missing keys; they fall
 * back to "", false, "0", "30", a fixed endpoint or AppConstants.DEFAULT_TIMESTAMP depending on
 * the method. Each write opens a fresh editor in the shared editor field, puts the values and
 * calls apply, which updates the in-memory values at once and saves to disk asynchronously. Tab
 * labels such as "In-Transit" serve both as KPI keys and, through getSharedPreferencesKey, as the
 * source of per-tab timestamp keys.
 */
package in.alnovo.vota.dealer.util;

import android.content.Context;
import android.content.SharedPreferences;

import in.alnovo.vota.dealer.model.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Utility class for storing values in shared preferences and retrieving values from shared preferences.
 */
public class SharedPreferencesUtilities {
    /**
     * Name of the preferences file; every instance opens the same file in MODE_PRIVATE.
     */
    public static final String PREFERENCES = "VotaDealer";

    /**
     * Reassigned by every write method, so it only holds the editor of the most recent write.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedpreferences;


    public static final String LOGOUT = "logout";

    public static final String EXPIRY = "expiry";
    public static final String ADDRESS = "address";
    public static final String CITY = "city";
    public static final String STATE = "state";
    public static final String CONTACT_NUMBER_1 = "contactNumber1";
    public static final String CONTACT_NUMBER_2 = "contactNumber2";
    public static final String TOKEN = "token";
    public static final String TOKEN_TYPE = "tokenType";


    public static final String APP_USER = "applicationUser";
    public static final String TERMS_AND_CONDITIONS = "termsAndConditions";

    /**
     * The notification key and the nine tab timestamp keys below are all cleared together by
     * removeTimestamps.
     */
    public static final String NOTIFICATION_TIMESTAMP = "notificationTimeStamp";
    public static final String VEHICLE_BILLED_TIMESTAMP = "vehicleBilledTimeStamp";

    public static final String IN_TRANSIT_TIMESTAMP = "inTransitTimeStamp";
    public static final String STILL_IN_YARD_TIMESTAMP = "stillInYardTimeStamp";
    public static final String UNDER_BILLED_HOLD_TIMESTAMP = "underBilledHoldTimeStamp";
    public static final String DELIVERED_TIMESTAMP = "deliveredTimeStamp";
    public static final String BREAKDOWN_TIMESTAMP = "berakdownTimeStamp";
    public static final String ACCIDENTAL_TIMESTAMP = "accidentalTimeStamp";
    public static final String POLICE_CUSTODY_TIMESTAMP = "policeCustodyTimeStamp";
    public static final String READY_TO_DISPATCH_TIMESTAMP = "readyToDispatchTimeStamp";


    public static final String ALIAS = "alias";

    public static final String MANAGER_NAME = "managerName";
    public static final String IMEI_NUMBER = "imeiNumber";
    public static final String DEVICE_ALIAS = "deviceAlias";
    public static final String LICENSE = "license";
    public static final String DEVICE_ID = "deviceId";
    public static final String GCM_ID = "gcmId";
    public static final String USER_CODE = "objectId";
    public static final String PIN = "pin";
    public static final String API_END_POINT = "api";
    public static final String USER_TYPE = "userType";

    /**
     * Opens the preferences file once; all later reads and writes go through this instance.
     */
    public SharedPreferencesUtilities(Context context) {
        sharedpreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }


    /**
     * A missing key returns an empty string.
     */
    public String getString(String key) {
        return sharedpreferences.getString(key, "");
    }

    public Boolean getBoolean(String key) {
        return sharedpreferences.getBoolean(key, false);
    }

    /**
     * Missing keys fall back to AppConstants.DEFAULT_TIMESTAMP instead of an empty string.
     */
    public String getDate(String key) {
        return sharedpreferences.getString(key, AppConstants.DEFAULT_TIMESTAMP);
    }

    /**
     * Falls back to a fixed default base URL when no endpoint has been stored, including after
     * clearPreferences.
     */
    public String getApiEndPoint() {
        return sharedpreferences.getString(API_END_POINT, "http://203.0.113.10:90/");
    }


    /**
     * Each setter commits through its own editor with apply.
     */
    public void setValue(String key, String value) {
        editor = sharedpreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void setValue(String key, boolean value) {
        editor = sharedpreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Writes token type, token and expiry in one apply, so the three values are updated together.
     */
    public void setToken(String tokenType, String token, String expiry) {
        editor = sharedpreferences.edit();
        editor.putString(TOKEN_TYPE, tokenType);
        editor.putString(TOKEN, token);
        editor.putString(EXPIRY, expiry);
        editor.apply();
    }

    /**
     * Joins type and token with a space, for example "Bearer" and "abc" give "Bearer abc"; with
     * nothing stored the result is a single space.
     */
    public String getToken() {
        return sharedpreferences.getString(TOKEN_TYPE, "") + " " + sharedpreferences.getString(TOKEN, "");
    }

    /**
     * Expiry is kept as a string; missing values default to "30".
     */
    public String getExpiry() {
        return sharedpreferences.getString(EXPIRY, String.valueOf(30));
    }

    /**
     * Stored with String.valueOf so it matches the string read by getExpiry and setToken.
     */
    public void setExpiry(int expiry) {
        editor = sharedpreferences.edit();
        editor.putString(EXPIRY, String.valueOf(expiry));
        editor.apply();
    }

    /**
     * Missing parts leave empty segments, for example with only city "Pune" stored the result is
     * ", Pune, ".
     */
    public String getAddress() {
        return sharedpreferences.getString(ADDRESS, "") + ", " + sharedpreferences.getString(CITY, "") + ", " + sharedpreferences.getString(STATE, "");
    }


    /**
     * Copies every entry under its own key in one apply; the TOKEN entry is skipped, so the token
     * is only written through setToken.
     */
    public void storeUsersInformation(HashMap<String, String> users) {
        editor = sharedpreferences.edit();
        ArrayList<String> keys = new ArrayList<>(users.keySet());
        for (String key : keys) {
            if (!key.equals(TOKEN)) {
                editor.putString(key, users.get(key));
            }
        }
        editor.apply();
    }

    /**
     * Stores each entry under its own map key, for example "Delivered" to "12"; getKpiValues only
     * reads back its nine fixed labels.
     */
    public void setKpiValues(HashMap<String, String> kpiValues) {
        editor = sharedpreferences.edit();
        ArrayList<String> keys = new ArrayList<>(kpiValues.keySet());
        for (String key : keys) {
            editor.putString(key, kpiValues.get(key));
        }
        editor.apply();
    }

    /**
     * Always returns the nine tab labels, each with "0" when never stored.
     */
    public HashMap<String, String> getKpiValues() {
        HashMap<String, String> kpiValues = new HashMap<>();
        kpiValues.put("Vehicle Billed", sharedpreferences.getString("Vehicle Billed", "0"));
        kpiValues.put("In-Transit", sharedpreferences.getString("In-Transit", "0"));
        kpiValues.put("Still in Yard", sharedpreferences.getString("Still in Yard", "0"));
        kpiValues.put("Ready To Dispatch", sharedpreferences.getString("Ready To Dispatch", "0"));
        kpiValues.put("Bill And Hold", sharedpreferences.getString("Bill And Hold", "0"));
        kpiValues.put("Delivered", sharedpreferences.getString("Delivered", "0"));
        kpiValues.put("Accidental", sharedpreferences.getString("Accidental", "0"));
        kpiValues.put("Breakdown", sharedpreferences.getString("Breakdown", "0"));
        kpiValues.put("Police Custody", sharedpreferences.getString("Police Custody", "0"));


        return kpiValues;
    }

    /**
     * Both empty gives "Not Available", only one set gives that number, both set gives "first,
     * second".
     */
    public String getContactNumbers() {
        if (sharedpreferences.getString(CONTACT_NUMBER_1, "").equals("") && sharedpreferences.getString(CONTACT_NUMBER_2, "").equals(""))
            return "Not Available";
        else if (!sharedpreferences.getString(CONTACT_NUMBER_1, "").equals("") && sharedpreferences.getString(CONTACT_NUMBER_2, "").equals(""))
            return sharedpreferences.getString(CONTACT_NUMBER_1, "");
        else if (sharedpreferences.getString(CONTACT_NUMBER_1, "").equals(""))
            return sharedpreferences.getString(CONTACT_NUMBER_2, "");
        else {
            return sharedpreferences.getString(CONTACT_NUMBER_1, "") + ", " + sharedpreferences.getString(CONTACT_NUMBER_2, "");
        }
    }

    /**
     * Reads the same way as getDate: a missing key gives DEFAULT_TIMESTAMP.
     */
    public String getVehicleListTimeStamp(String key) {
        return sharedpreferences.getString(key, AppConstants.DEFAULT_TIMESTAMP);
    }

    public void setVehicleListTimestamp(String key, String timeStamp) {
        editor = sharedpreferences.edit();
        editor.putString(key, timeStamp);
        editor.apply();
    }

    /**
     * Maps a tab label to its timestamp key, for example "Delivered" to DELIVERED_TIMESTAMP;
     * unknown labels are returned unchanged.
     */
    public String getSharedPreferencesKey(String tabName) {

        // A switch on a String throws NullPointerException for null, so tabName must not be null.
        switch (tabName) {
            case "Vehicle Billed":
                tabName = VEHICLE_BILLED_TIMESTAMP;
                break;

            case "In-Transit":
                tabName = IN_TRANSIT_TIMESTAMP;
                break;

            case "Still in Yard":
                tabName = STILL_IN_YARD_TIMESTAMP;
                break;
            case "Bill And Hold":
                tabName = UNDER_BILLED_HOLD_TIMESTAMP;
                break;

            case "Delivered":
                tabName = DELIVERED_TIMESTAMP;
                break;

            case "Breakdown":
                tabName = BREAKDOWN_TIMESTAMP;
                break;
            case "Accidental":
                tabName = ACCIDENTAL_TIMESTAMP;
                break;
            case "Police Custody":
                tabName = POLICE_CUSTODY_TIMESTAMP;
                break;
            case "Ready To Dispatch":
                tabName = READY_TO_DISPATCH_TIMESTAMP;
                break;
        }

        return tabName;
    }

    /**
     * Removes all ten timestamp keys in one apply so later reads fall back to DEFAULT_TIMESTAMP;
     * token, user data and KPI values are kept.
     */
    public void removeTimestamps() {
        editor = sharedpreferences.edit();
        editor.remove(NOTIFICATION_TIMESTAMP);

        editor.remove(VEHICLE_BILLED_TIMESTAMP);
        editor.remove(IN_TRANSIT_TIMESTAMP);
        editor.remove(STILL_IN_YARD_TIMESTAMP);
        editor.remove(UNDER_BILLED_HOLD_TIMESTAMP);
        editor.remove(DELIVERED_TIMESTAMP);
        editor.remove(BREAKDOWN_TIMESTAMP);
        editor.remove(ACCIDENTAL_TIMESTAMP);
        editor.remove(POLICE_CUSTODY_TIMESTAMP);
        editor.remove(READY_TO_DISPATCH_TIMESTAMP);

        editor.apply();
    }

    /**
     * Deletes every key in the file, including token and endpoint, so all getters return their
     * defaults afterwards.
     */
    public void clearPreferences() {
        editor = sharedpreferences.edit();
        editor.clear();
        editor.apply();
    }

}
