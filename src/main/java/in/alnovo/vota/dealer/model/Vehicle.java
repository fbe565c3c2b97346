package in.alnovo.vota.dealer.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A simple class used for storing, retriving, and providing methods
 * to get data from an object of this class.
 */
public class Vehicle implements Serializable, Comparable<Vehicle> {


    // Field holding chasis number
    private String chasisNumber;


    // Field holding engine number
    private String engineNumber;


    // Field holding vehicle type
    private String vehicleType;


    // Field holding dispatch date
    private String dispatchDate;


    // String holding device alias name
    private String deviceAlias;


    // String holding latitude of source location
    private String latSource;


    // String holding Longitude of source location
    private String lngSource;


    // String holding Latitude of destination location
    private String latDestination;


    // String holding Longitude of destination location
    private String lngDestination;


    // String holding model number
    private String modelNo;


    // Dealer name
    private String dealerName;


    // Dealer contact number
    private String dealerContact1;


    // Dealer contact number
    private String dealerContact2;


    // Driver name from the model
    private String driverName;


    // Driver contact number from model
    private String driverContact1;


    // Driver contact number from model
    private String driverContact2;


    // Driver license number from model
    private String licenseNo;


    // Vehicle status, i.e. assigned, dispatched, etc
    private String status;


    // Driver allotment date
    private String driverAllotment;


    // Alias of the status
    private String statusAlias;


    // Estimated delivered date
    private String estimatedDeliveredDate;


    // Delivered date of the vehicle to dealer
    private String deliveryDate;


    // String holding GPS installed or not info ( y / n )
    private String gps;


    // String holding code of the yard
    private String yardCode;


    // String holding code of the plant
    private String plant;


    // Storage name
    private String storage;


    // Zone code
    private String zoneCode;


    // Field holding bay number
    private String bayNumber;


    // Orientation of the vehicle
    private String orientation;


    // Position of the vehicle
    private String position;


    // Invoice number of the vehicle
    private String invoiceNumber;


    // Current status id ( what is the current status )
    private int statusId;


    // Default constructor
    public Vehicle() {


    }


    /**
     * This constructor instantiate a vehicle with it's
     * modelNo, status and chassis number(ID).
     *
     * @param chasisNumber String holding id for vehicle of type chassis number
     * @param modelNo      String holding model number for the vehicle
     * @param status       String holding status of vehicle
     */
    public Vehicle(String chasisNumber, String modelNo, String status) {
        // Only these three fields are set; every other field stays null and statusId stays 0 until
        // a setter is called.
        this.chasisNumber = chasisNumber;
        this.modelNo = modelNo;
        this.status = status;
    }


    /**
     * This constructor instantiate a vehicle with it's
     * modelNo and chassis number.
     *
     * @param modelNo String holding model number for the vehicle
     * @param chassisNo String holding chassis number of the vehicle
     */
    public Vehicle(String modelNo, String chassisNo) {
        // Argument order here is model first, chassis second, the reverse of the three-argument
        // constructor; both are Strings, so a swap compiles and silently mixes the two fields.
        this.modelNo = modelNo;
        this.chasisNumber = chassisNo;
    }


    /**
     * This method is used for getting Id of the current status
     *
     * @return int value holding status id
     */
    public int getStatusId() {
        // Returns 0 if setStatusId was never called, since no constructor sets it.
        return statusId;
    }


    /**
     * This method is used for setting status id
     *
     * @param statusId int value holding id of the status
     */
    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }


    public String getChasisNumber() {
        return chasisNumber;
    }


    public void setChasisNumber(String chasisNumber) {
        this.chasisNumber = chasisNumber;
    }


    public String getEngineNumber() {
        return engineNumber;
    }


    public void setEngineNumber(String engineNumber) {
        this.engineNumber = engineNumber;
    }


    public String getVehicleType() {
        return vehicleType;
    }


    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }


    /**
     * compareTo expects this in "dd MMM yyyy" form; any other text makes the vehicle compare equal
     * to every other one.
     */
    public String getDispatchDate() {
        return dispatchDate;
    }


    public void setDispatchDate(String dispatchDate) {
        this.dispatchDate = dispatchDate;
    }


    public String getDeviceAlias() {
        return deviceAlias;
    }


    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }


    /**
     * Coordinates are kept as text; callers must parse them before use, and no format is checked
     * here.
     */
    public String getLatSource() {
        return latSource;
    }


    public void setLatSource(String latSource) {
        this.latSource = latSource;
    }


    public String getLngSource() {
        return lngSource;
    }


    public void setLngSource(String lngSource) {
        this.lngSource = lngSource;
    }


    public String getLatDestination() {
        return latDestination;
    }


    public void setLatDestination(String latDestination) {
        this.latDestination = latDestination;
    }


    public String getLngDestination() {
        return lngDestination;
    }


    public void setLngDestination(String lngDestination) {
        this.lngDestination = lngDestination;
    }


    public String getModelNo() {
        return modelNo;
    }


    public void setModelNo(String modelNo) {
        this.modelNo = modelNo;
    }


    public String getDealerName() {
        return dealerName;
    }


    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }


    public String getDealerContact1() {
        return dealerContact1;
    }


    public void setDealerContact1(String dealerContact1) {
        this.dealerContact1 = dealerContact1;
    }


    public String getDealerContact2() {
        return dealerContact2;
    }


    public void setDealerContact2(String dealerContact2) {
        this.dealerContact2 = dealerContact2;
    }


    public String getDriverName() {
        return driverName;
    }


    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }


    public String getDriverContact1() {
        return driverContact1;
    }


    public void setDriverContact1(String driverContact1) {
        this.driverContact1 = driverContact1;
    }


    public String getDriverContact2() {
        return driverContact2;
    }


    public void setDriverContact2(String driverContact2) {
        this.driverContact2 = driverContact2;
    }


    public String getLicenseNo() {
        return licenseNo;
    }


    public void setLicenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }


    public String getStatus() {
        return status;
    }


    public void setStatus(String status) {
        this.status = status;
    }


    public String getStatusAlias() {
        return statusAlias;
    }


    public void setStatusAlias(String statusAlias) {
        this.statusAlias = statusAlias;
    }


    public String getDriverAllotment() {
        return driverAllotment;
    }


    public void setDriverAllotment(String driverAllotment) {
        this.driverAllotment = driverAllotment;
    }


    public String getEstimatedDeliveredDate() {
        return estimatedDeliveredDate;
    }


    public void setEstimatedDeliveredDate(String estimatedDeliveredDate) {
        this.estimatedDeliveredDate = estimatedDeliveredDate;
    }


    public String getDeliveryDate() {
        return deliveryDate;
    }


    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }


    /**
     * Stored as received; the y / n form in the field comment is not enforced.
     */
    public String getGps() {
        return gps;
    }


    public void setGps(String gps) {
        this.gps = gps;
    }


    public String getYardCode() {
        return yardCode;
    }


    public void setYardCode(String yardCode) {
        this.yardCode = yardCode;
    }


    public String getPlant() {
        return plant;
    }


    public void setPlant(String plant) {
        this.plant = plant;
    }


    public String getStorage() {
        return storage;
    }


    public void setStorage(String storage) {
        this.storage = storage;
    }


    public String getZoneCode() {
        return zoneCode;
    }


    public void setZoneCode(String zoneCode) {
        this.zoneCode = zoneCode;
    }


    public String getBayNumber() {
        return bayNumber;
    }


    public void setBayNumber(String bayNumber) {
        this.bayNumber = bayNumber;
    }


    public String getOrientation() {
        return orientation;
    }


    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }


    public String getPosition() {
        return position;
    }


    public void setPosition(String position) {
        this.position = position;
    }


    public String getInvoiceNumber() {
        return this.invoiceNumber;
    }


    /**
     * Unlike the other setters this returns the same instance, so calls can be chained after
     * construction.
     */
    public Vehicle setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
        return this;
    }


    /**
     * This method is used for comparing and deciding
     * which vehicle to place above and which to place
     * below, by dispatch date.
     *
     * @param another vehicle to compare with
     * @return a negative value if the received vehicle was dispatched before the current vehicle,
     * a positive value if it was dispatched after it, 0 if on the same date or if a date can't be parsed.
     */
    @Override
    public int compareTo(Vehicle another) {
        // A new formatter per call keeps SimpleDateFormat, which holds mutable parse state, from
        // being shared between comparisons. Dates must read like "05 Mar 2016", with English month
        // abbreviations whatever the device's locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        // Stays 0 when either date fails to parse, so such a vehicle ties with whichever vehicle
        // it is compared to.
        int result = 0;

        try {
            // The other vehicle's date is parsed first on purpose: comparing other to this, rather
            // than this to other, reverses the natural order so the latest dispatch sorts first.
            // E.g. this = "01 Feb 2016", other = "10 Mar 2016": the result is positive, so this
            // goes after other.
            Date date1 = sdf.parse(another.getDispatchDate());
            Date date2 = sdf.parse(this.getDispatchDate());
            result = date1.compareTo(date2);

        } catch (ParseException e) {
            // A parse failure is only printed; the method still returns 0 rather than throwing.
            e.printStackTrace();
        }


        return result; // This will result in sorting in descending order
    }


    @Override
    public String toString() {
        // Lists only identity, coordinates, model and status; dealer, driver and date fields are
        // left out.
        return "Vehicle{" +
                "chasisNumber='" + chasisNumber + '\'' +
                ", engineNumber='" + engineNumber + '\'' +
                ", latSource='" + latSource + '\'' +
                ", lngSource='" + lngSource + '\'' +
                ", latDestination='" + latDestination + '\'' +
                ", lngDestination='" + lngDestination + '\'' +
                ", modelNo='" + modelNo + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
