package in.alnovo.vota.dealer.model;

/**
 * This class is used for declaring some
 * constant variables used across whole
 * application.
 * <p/>
 * You can directly access these variables as follow. <br/>
 * <code>e.g. AppConstants.GCM_SENDER_ID;</code>
 */
public class AppConstants {

    /**
     * This is the GCM Sender ID
     */
    public static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";


    /**
     * This is the default date from which to get notifications
     * if it is first time for notifications. after that it uses
     * last notification date to get next notifications
     */
    public static String DEFAULT_TIMESTAMP = "1 Jan 2015 00:00:00";


    /**
     * This is the default value of alarm in minutes
     */
    public static final int DEFAULT_ALARM = 30;


    /**
     * This is the alarm request code unique
     */
    public static int ALARM_REQUEST_CODE = 2711992;


    /**
     * This is the address of the Directions web service that
     * draws the remaining route on the tracking map
     */
    public static String DIRECTIONS_API = "https://maps.googleapis.com/maps/api/directions/json";



}
