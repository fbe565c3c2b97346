package in.alnovo.vota.dealer.model;

/**
 * Plain holder for one notification; there is no empty constructor, so every field is supplied up
 * front, and any may be replaced later through its setter.
 */
public class Notification {


    // Field to hold notification id
    private String id;


    // Field to hold chasis number
    private String chasisNumber;


    // Field to hold engine number
    private String engineNumber;


    // Field to hold Status Name
    private String statusName;


    // Field to hold Notification Time
    private String notificationTime;


    // Field to hold whether the notification is deleted or not
    private String isDeleted;


    // Field to hold whether the notification is deleted by dealer or not
    private String isDeletedByDealer;

    /**
     * All seven arguments are Strings, so passing them out of order compiles and silently fills
     * the wrong fields.
     */
    public Notification(String id, String chasisNumber, String engineNumber, String statusName, String notificationTime, String isDeleted, String isDeletedByDealer) {
        this.id = id;
        this.chasisNumber = chasisNumber;
        this.engineNumber = engineNumber;
        this.statusName = statusName;
        this.notificationTime = notificationTime;
        // The two deletion flags are kept as the text received; this class never interprets them
        // as booleans.
        this.isDeleted = isDeleted;
        this.isDeletedByDealer = isDeletedByDealer;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getNotificationTime() {
        return notificationTime;
    }

    public void setNotificationTime(String notificationTime) {
        this.notificationTime = notificationTime;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getIsDeletedByDealer() {
        return isDeletedByDealer;
    }

    public void setIsDeletedByDealer(String isDeletedByDealer) {
        this.isDeletedByDealer = isDeletedByDealer;
    }
}
