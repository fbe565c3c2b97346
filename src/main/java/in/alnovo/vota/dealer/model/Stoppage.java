package in.alnovo.vota.dealer.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * This class is used for storing, retrieving and providing methods to access and store
 * data of stoppage from an object of this class.
 */
public class Stoppage {


    // Time of stop in minutes
    public int stoppageTime;


    // Alias of the device
    public String deviceAlias;


    // Time when stoppage was started
    public String logTime;


    // Stoppage number
    public String stoppageNo;


    // String holding time, when stoppage ended
    public String stoppageEndTime;


    // Status of the battery when stoppage was started
    public String batteryStatus;


    // Status of the GPS when stoppage was started
    public String gpsStatus;


    // Location of device where the stoppage was started
    public LatLng location;


    /**
     * Six of the arguments are Strings in a row, so a swapped pair compiles and silently fills the
     * wrong fields.
     */
    public Stoppage(int stoppageTime, String deviceAlias, String logTime, String stoppageNo, String stoppageEndTime, String batteryStatus, String gpsStatus, LatLng location) {
        // Minutes, held apart from logTime and stoppageEndTime; nothing here checks that it
        // matches the gap between them.
        this.stoppageTime = stoppageTime;
        this.deviceAlias = deviceAlias;
        // Both times stay as unparsed text; no format is checked.
        this.logTime = logTime;
        this.stoppageNo = stoppageNo;
        this.stoppageEndTime = stoppageEndTime;
        this.batteryStatus = batteryStatus;
        this.gpsStatus = gpsStatus;
        // Stored as given; a null location is not rejected.
        this.location = location;
    }


    /**
     * This method is used for getting the stoppage time in minutes.
     *
     * @return stoppage time in minutes.
     */
    public int getStoppageTime() {
        // The fields are public and have no setters, so every getter returns whatever was last
        // written to the field directly.
        return this.stoppageTime;
    }


    /**
     * This method is used for getting alias of the device.
     *
     * @return the alias of the device.
     */
    public String getDeviceAlias() {
        return this.deviceAlias;
    }


    /**
     * This method is used for getting that time when stoppage was started.
     *
     * @return string holding time when stoppage was started.
     */
    public String getLogTime() {
        return this.logTime;
    }


    /**
     * This method is used for getting stoppage number.
     *
     * @return stoppage number.
     */
    public String getStoppageNo() {
        return this.stoppageNo;
    }


    /**
     * This method is used for getting that time when stoppage was ended.
     *
     * @return string holding time when stoppage was ended.
     */
    public String getStoppageEndTime() {
        return this.stoppageEndTime;
    }


    /**
     * This method is used for getting status of the battery when stoppage was started.
     *
     * @return status of the battery when stoppage was started.
     */
    public String getBatteryStatus() {
        return this.batteryStatus;
    }


    /**
     * This method is used for getting status of GPS when stoppage was started.
     *
     * @return status of GPS when stoppage was started.
     */
    public String getGpsStatus() {
        return this.gpsStatus;
    }

    /**
     * This method is used for returning LatLng representing devices location
     * when stoppage was started.
     *
     * @return location when stoppage was started.
     */
    public LatLng getLocation() {
        return this.location;
    }
}
