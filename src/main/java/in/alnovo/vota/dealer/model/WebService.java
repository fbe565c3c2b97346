package in.alnovo.vota.dealer.model;

/**
 * This class is used for maintaining the indices of
 * the web services and the access key which is
 * passed to the server.
 */
public final class WebService {


    // Constants of token index
    public static final int TOKEN = 0;


    // Constants of authorization index
    public static final int AUTHORIZATION = 1;


    // Constants of pin number
    public static final int PIN_NUMBER = 2;


    // Constants of dashboard
    public static final int DASHBOARD = 3;


    // Constants of vehicles list
    public static final int VEHICLES_LIST = 4;


    // Constants of vehicle tracking
    public static final int VEHICLE_TRACKING = 5;


    // Constants of notifications list
    public static final int NOTIFICATIONS = 6;


    /**
     * Name of the access key which is passed to the web service.
     */
    public static final String ACCESS_KEY = "API";


}
