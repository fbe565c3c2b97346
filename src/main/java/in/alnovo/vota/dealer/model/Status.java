package in.alnovo.vota.dealer.model;

/**
 * This class is used for maintaining predefined
 * status names and the key under which a status
 * is passed.
 */
public final class Status {


    /**
     * Predefined status name
     */
    public static final String ASSIGNED = "Assigned";


    /**
     * Predefined status name
     */
    public static final String DELIVERED = "Delivered";


    /**
     * Predefined status name
     */
    public static final String IN_TRANSIT = "In-Transit";


    /**
     * Predefined status name
     */
    public static final String UNDER_BILLED_HOLD = "Bill And Hold";


    /**
     * Predefined status name
     */
    public static final String BREAK_DOWN = "Breakdown";


    /**
     * Predefined status name
     */
    public static final String ACCIDENTAL = "Accidental";


    /**
     * Predefined status name
     */
    public static final String POLICE_CUSTODY = "Police Custody";


    /**
     * Predefined status name
     */
    public static final String VEHICLE_BILLED = "Vehicle Billed";


    /**
     * Predefined status name
     */
    public static final String STILL_IN_YARD = "Still in Yard";


    /**
     * Predefined status name
     */
    public static final String READY_TO_DISPATCH = "Ready To Dispatch";


    /**
     * Key under which a status is passed.
     */
    public static final String ACCESS_KEY = "STATUS";


}
