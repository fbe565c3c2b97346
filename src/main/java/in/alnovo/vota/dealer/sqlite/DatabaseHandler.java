/*
 * Keeps a local SQLite copy of vehicle and notification records in two tables that onCreate builds
 * and onUpgrade drops and rebuilds. Vehicles are stored per status category: insertVehicles first
 * deletes the rows that getQuery's condition for that category matches, then inserts each vehicle,
 * updating instead when its chassis number already exists, and records a refresh time in shared
 * preferences. getVehicles reads a category back through the same condition. Notifications are
 * upserted by id, and getNotifications purges entries older than seven days before reading the
 * rest. The public methods open the database themselves and close it at the end of their work, so
 * callers make no separate open or close call.
 */
package in.alnovo.vota.dealer.sqlite;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.alnovo.vota.dealer.R;
import in.alnovo.vota.dealer.model.Notification;
import in.alnovo.vota.dealer.model.Vehicle;
import in.alnovo.vota.dealer.util.GeneralUtilities;
import in.alnovo.vota.dealer.util.SharedPreferencesUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * A SQLiteDatabase handler,
 * which handles all the local database operations.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * SQLite Database version
     */
    private static final int DATABASE_VERSION = 2;
    // Table and column names
    private String TABLE_VEHICLES = "vehicles";
    /**
     * These strings are the on-disk table and column names; onCreate runs only for a new database,
     * so renaming one needs DATABASE_VERSION raised so that onUpgrade recreates the tables.
     */
    private String TABLE_NOTIFICATIONS = "notifications";
    private String KEY_VEHICLE_TYPE = "vehicleType";
    private String KEY_DISPATCH_DATE = "dispatchDate";
    private String KEY_DEVICE_ALIAS = "deviceAlias";
    private String KEY_LAT_SOURCE = "latSource";
    private String KEY_LNG_SOURCE = "lngSource";
    private String KEY_LAT_DESTINATION = "latDestination";
    private String KEY_LNG_DESTINATION = "lngDestination";
    private String KEY_MODEL_NO = "modelNo";
    private String KEY_DEALER_NAME = "dealerName";
    private String KEY_DEALER_CONTACT1 = "dealerContact1";
    private String KEY_DEALER_CONTACT2 = "dealerContact2";
    private String KEY_DRIVER_NAME = "driverName";
    private String KEY_DRIVER_CONTACT1 = "driverContact1";
    private String KEY_DRIVER_CONTACT2 = "driverContact2";
    private String KEY_LICENSE_NO = "licenseNo";
    private String KEY_DRIVER_ALLOTMENT = "driverAllotment";
    private String KEY_ESTIMATED_DELIVERY_DATE = "estimatedDeliveredDate";
    private String KEY_DELIVERY_DATE = "deliveryDate";
    private String KEY_GPS_STATUS = "gpsStatus";
    private String KEY_STATUS_ID = "statusId";
    private String KEY_STATUS_ALIAS = "statusAlias";
    private String KEY_INVOICE_NUMBER = "invoiceNumber";
    private String KEY_YARD_CODE = "yardCode";
    private String KEY_PLANT = "plant";
    private String KEY_STORAGE_LOCATION = "storage";
    private String KEY_ZONE_CODE = "zoneCode";
    private String KEY_BAY_NUMBER = "bayNumber";
    private String KEY_ORIENTATION = "orientation";
    private String KEY_POSITION = "position";
    private String KEY_NOTIFICATION_TIME = "notificationTime";
    private String KEY_IS_DELETED = "isDeleted";
    private String KEY_IS_DELETED_BY_DEALER = "isDeletedByDealer";
    private String KEY_ID = "id";
    private String KEY_STATUS = "status";
    private String KEY_CHASSIS_NUMBER = "chasisNumber";
    private String KEY_ENGINE_NUMBER = "engineNumber";
    /**
     * Kept to build SharedPreferencesUtilities in onUpgrade and insertVehicles.
     */
    private Context context;

    /**
     * It is a constructor for the class.
     *
     * @param context The package context for which to create the handler.
     */
    public DatabaseHandler(Context context) {
        // The database is named after the app_name string resource, so changing that resource
        // points the helper at a new, empty database. Raising DATABASE_VERSION makes
        // SQLiteOpenHelper call onUpgrade, which wipes both tables.
        super(context, context.getResources().getString(R.string.app_name), null, DATABASE_VERSION);
        this.context = context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // chasisNumber is UNIQUE in vehicles; insertVehicles relies on the resulting
        // SQLiteConstraintException to turn a repeated chassis number into an update. statusId is
        // the only INTEGER data column, and getQuery filters it with numeric IN, = and BETWEEN
        // conditions.
        String CREATE_TABLE_VEHICLES = "CREATE TABLE " + TABLE_VEHICLES + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , " + KEY_CHASSIS_NUMBER + " TEXT NOT NULL UNIQUE, " +
                KEY_ENGINE_NUMBER + " TEXT , " +
                KEY_VEHICLE_TYPE + " TEXT , " +
                KEY_DISPATCH_DATE + " TEXT , " +
                KEY_DEVICE_ALIAS + " TEXT , " +
                KEY_LAT_SOURCE + " TEXT , " +
                KEY_LNG_SOURCE + " TEXT , " +
                KEY_LAT_DESTINATION + " TEXT , " +
                KEY_LNG_DESTINATION + " TEXT , " +
                KEY_MODEL_NO + " TEXT , " +
                KEY_DEALER_NAME + " TEXT , " +
                KEY_DEALER_CONTACT1 + " TEXT , " +
                KEY_DEALER_CONTACT2 + " TEXT , " +
                KEY_DRIVER_NAME + " TEXT , " +
                KEY_DRIVER_CONTACT1 + " TEXT , " +
                KEY_DRIVER_CONTACT2 + " TEXT , " +
                KEY_LICENSE_NO + " TEXT , " +
                KEY_DRIVER_ALLOTMENT + " TEXT , " +
                KEY_ESTIMATED_DELIVERY_DATE + " TEXT , " +
                KEY_DELIVERY_DATE + " TEXT , " +
                KEY_GPS_STATUS + " TEXT , " +
                KEY_STATUS_ID + " INTEGER , " +
                KEY_STATUS_ALIAS + " TEXT , " +
                KEY_STATUS + " TEXT , " +
                KEY_YARD_CODE + " TEXT , " + KEY_PLANT + " TEXT , " + KEY_STORAGE_LOCATION + " TEXT , " + KEY_ZONE_CODE + " TEXT , " + KEY_BAY_NUMBER + " TEXT , " + KEY_ORIENTATION + " TEXT , " + KEY_INVOICE_NUMBER + " TEXT , " + KEY_POSITION + " TEXT ) ";
        // Here the id is filled from the notification's own id by insertNotifications, so a
        // repeated id triggers its update path, while chassis numbers may repeat. getNotifications
        // reads these columns by position, so their order (id, chassis, engine, status, time,
        // isDeleted, isDeletedByDealer) must match the Notification constructor arguments.
        String CREATE_TABLE_NOTIFICATIONS = "CREATE TABLE " + TABLE_NOTIFICATIONS + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , " + KEY_CHASSIS_NUMBER + " TEXT NOT NULL, " +
                KEY_ENGINE_NUMBER + " TEXT , " +
                KEY_STATUS + " TEXT , " +
                KEY_NOTIFICATION_TIME + " TEXT , " +
                KEY_IS_DELETED + " TEXT , " +
                KEY_IS_DELETED_BY_DEALER + " TEXT ) ";
        db.execSQL(CREATE_TABLE_VEHICLES);
        db.execSQL(CREATE_TABLE_NOTIFICATIONS);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stored list timestamps are removed together with the tables, so no category keeps a
        // refresh time for rows that no longer exist. No data survives: both tables are dropped
        // and recreated empty whatever the old and new versions are.
        SharedPreferencesUtilities sharedPreferencesUtilities = new SharedPreferencesUtilities(context);
        sharedPreferencesUtilities.removeTimestamps();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VEHICLES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
        onCreate(db);
    }

    /**
     * Inserts vehicle data into local database at specific vehicle status.
     *
     * @param vehicleList   List of vehicles with
     *                      specific vehicle status.
     * @param vehicleStatus Water-mark status of vehicle.
     */
    // Inserting Vehicle List
    public synchronized void insertVehicles(ArrayList<Vehicle> vehicleList, String vehicleStatus) {
        SQLiteDatabase db = this.getWritableDatabase();
        SharedPreferencesUtilities preferencesUtilities = new SharedPreferencesUtilities(context);
        // The DELETE for the category clears its rows before the new list goes in, so a vehicle
        // missing from the list disappears. The status-id sets overlap (6 is in In-Transit and
        // Vehicle Billed, 4 in Still in Yard and Bill And Hold, 5 in Still in Yard and Vehicle
        // Billed), so refreshing one category also removes rows another category shows until that
        // one is refreshed.
        String query = getQuery(false, vehicleStatus);
        db.execSQL(query);
        for (Vehicle vehicle :
                vehicleList) {
            ContentValues values = new ContentValues();
            values.put(KEY_CHASSIS_NUMBER, vehicle.getChasisNumber());
            values.put(KEY_ENGINE_NUMBER, vehicle.getEngineNumber());
            values.put(KEY_VEHICLE_TYPE, vehicle.getVehicleType());
            values.put(KEY_DISPATCH_DATE, vehicle.getDispatchDate());
            values.put(KEY_DEVICE_ALIAS, vehicle.getDeviceAlias());
            values.put(KEY_LAT_SOURCE, vehicle.getLatSource());
            values.put(KEY_LNG_SOURCE, vehicle.getLngSource());
            values.put(KEY_LAT_DESTINATION, vehicle.getLatDestination());
            values.put(KEY_LNG_DESTINATION, vehicle.getLngDestination());
            values.put(KEY_MODEL_NO, vehicle.getModelNo());
            values.put(KEY_DEALER_NAME, vehicle.getDealerName());
            values.put(KEY_DEALER_CONTACT1, vehicle.getDealerContact1());
            values.put(KEY_DEALER_CONTACT2, vehicle.getDealerContact2());
            values.put(KEY_DRIVER_NAME, vehicle.getDriverName());
            values.put(KEY_DRIVER_CONTACT1, vehicle.getDriverContact1());
            values.put(KEY_DRIVER_CONTACT2, vehicle.getDriverContact2());
            values.put(KEY_LICENSE_NO, vehicle.getLicenseNo());
            values.put(KEY_DRIVER_ALLOTMENT, vehicle.getDriverAllotment());
            values.put(KEY_ESTIMATED_DELIVERY_DATE, vehicle.getEstimatedDeliveredDate());
            values.put(KEY_DELIVERY_DATE, vehicle.getDeliveryDate());
            values.put(KEY_GPS_STATUS, vehicle.getGps());
            values.put(KEY_STATUS_ID, vehicle.getStatusId());
            values.put(KEY_STATUS_ALIAS, vehicle.getStatusAlias());
            values.put(KEY_STATUS, vehicle.getStatus());
            values.put(KEY_YARD_CODE, vehicle.getYardCode());
            values.put(KEY_PLANT, vehicle.getPlant());
            values.put(KEY_STORAGE_LOCATION, vehicle.getStorage());
            values.put(KEY_ZONE_CODE, vehicle.getZoneCode());
            values.put(KEY_BAY_NUMBER, vehicle.getBayNumber());
            values.put(KEY_ORIENTATION, vehicle.getOrientation());
            values.put(KEY_POSITION, vehicle.getPosition());
            values.put(KEY_INVOICE_NUMBER, vehicle.getInvoiceNumber());
            // The insert is tried first; when the chassis number already exists, the same values
            // overwrite that row instead, keeping one row per chassis number. Only constraint
            // errors are caught here.
            try {
                // Inserting Row
                db.insertOrThrow(TABLE_VEHICLES, null, values);
            } catch (SQLiteConstraintException e) {
                db.update(TABLE_VEHICLES, values, KEY_CHASSIS_NUMBER + " = ?", new String[]{vehicle.getChasisNumber()});
            }
        }
        // The helper reopens the database on the next getWritableDatabase or getReadableDatabase
        // call.
        db.close();
        // The refresh time is written only after all rows are in, under the preference key derived
        // from the category name.
        preferencesUtilities.setVehicleListTimestamp(preferencesUtilities.getSharedPreferencesKey(vehicleStatus), GeneralUtilities.getCurrentTime());
    }

    /**
     * Retrieves a vehicle/list of vehicles with specific vehicleStatus from local database.
     *
     * @param vehicleStatus Water-mark status of vehicle.
     * @return An {@link ArrayList ArrayList} of {@link Vehicle Vehicle} retrieved from the local database,
     * that matches the vehicleStatus condition.
     */
    // Getting vehicles
    public synchronized ArrayList<Vehicle> getVehicles(String vehicleStatus) {
        ArrayList<Vehicle> vehicleList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The select comes from the same getQuery switch as the delete in insertVehicles, so a
        // category reads back exactly the rows an insert for it would replace. Like insertVehicles
        // this method is synchronized, so on one instance a read and a vehicle insert do not
        // interleave.
        String SELECT_QUERY = getQuery(true, vehicleStatus);
        Cursor cursor = db.rawQuery(SELECT_QUERY, null);
        try {
            // cal is reused for each row's parsed date; today is fixed once, so every row is
            // compared with the same month and year.
            Calendar cal = Calendar.getInstance();
            Calendar today = Calendar.getInstance();
            // The pattern reads day, English month abbreviation and year; parse stops after a
            // matching prefix, so trailing text such as a time is ignored.
            SimpleDateFormat sdfs = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            if (cursor.moveToFirst()) {
                do {
                    // Delivered rows get this date filter on top of statusId = 9; other categories
                    // return every matching row.
                    if (vehicleStatus.equals("Delivered")) {
                        // A null or unparsable delivery date leaves that vehicle out, and the loop
                        // goes on with the next row.
                        try {
                            cal.setTime(sdfs.parse(cursor.getString(cursor.getColumnIndex(KEY_DELIVERY_DATE))));
                        } catch (ParseException | NullPointerException e) {
                            continue;
                        }
                        // Only deliveries in the current month of the current year are included.
                        if (cal.get(Calendar.MONTH) == today.get(Calendar.MONTH) && cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                            vehicleList.add(getVehicle(cursor));
                        }
                    } else
                        vehicleList.add(getVehicle(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any other exception ends the loop; the rows gathered so far are still returned, and
            // the finally block closes cursor and database.
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return vehicleList;
    }

    // Extract Vehicle Object From Cursor
    private Vehicle getVehicle(Cursor cursor) {
        // Columns are looked up by name, so the table's column order does not matter here, unlike
        // the positional reads in getNotifications. The cursor must already be on a row of a query
        // over vehicles that includes all these columns.
        Vehicle vehicle = new Vehicle();
        vehicle.setChasisNumber(cursor.getString(cursor.getColumnIndex(KEY_CHASSIS_NUMBER)));
        vehicle.setEngineNumber(cursor.getString(cursor.getColumnIndex(KEY_ENGINE_NUMBER)));
        vehicle.setVehicleType(cursor.getString(cursor.getColumnIndex(KEY_VEHICLE_TYPE)));
        vehicle.setDispatchDate(cursor.getString(cursor.getColumnIndex(KEY_DISPATCH_DATE)));
        vehicle.setDeviceAlias(cursor.getString(cursor.getColumnIndex(KEY_DEVICE_ALIAS)));
        vehicle.setLatSource(cursor.getString(cursor.getColumnIndex(KEY_LAT_SOURCE)));
        vehicle.setLngSource(cursor.getString(cursor.getColumnIndex(KEY_LNG_SOURCE)));
        vehicle.setLatDestination(cursor.getString(cursor.getColumnIndex(KEY_LAT_DESTINATION)));
        vehicle.setLngDestination(cursor.getString(cursor.getColumnIndex(KEY_LNG_DESTINATION)));
        vehicle.setModelNo(cursor.getString(cursor.getColumnIndex(KEY_MODEL_NO)));
        vehicle.setDealerName(cursor.getString(cursor.getColumnIndex(KEY_DEALER_NAME)));
        vehicle.setDealerContact1(cursor.getString(cursor.getColumnIndex(KEY_DEALER_CONTACT1)));
        vehicle.setDealerContact2(cursor.getString(cursor.getColumnIndex(KEY_DEALER_CONTACT2)));
        vehicle.setDriverName(cursor.getString(cursor.getColumnIndex(KEY_DRIVER_NAME)));
        vehicle.setDriverContact1(cursor.getString(cursor.getColumnIndex(KEY_DRIVER_CONTACT1)));
        vehicle.setDriverContact2(cursor.getString(cursor.getColumnIndex(KEY_DRIVER_CONTACT2)));
        vehicle.setLicenseNo(cursor.getString(cursor.getColumnIndex(KEY_LICENSE_NO)));
        vehicle.setDriverAllotment(cursor.getString(cursor.getColumnIndex(KEY_DRIVER_ALLOTMENT)));
        vehicle.setEstimatedDeliveredDate(cursor.getString(cursor.getColumnIndex(KEY_ESTIMATED_DELIVERY_DATE)));
        vehicle.setDeliveryDate(cursor.getString(cursor.getColumnIndex(KEY_DELIVERY_DATE)));
        vehicle.setGps(cursor.getString(cursor.getColumnIndex(KEY_GPS_STATUS)));
        vehicle.setStatusId(cursor.getInt(cursor.getColumnIndex(KEY_STATUS_ID)));
        vehicle.setStatusAlias(cursor.getString(cursor.getColumnIndex(KEY_STATUS_ALIAS)));
        vehicle.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
        vehicle.setYardCode(cursor.getString(cursor.getColumnIndex(KEY_YARD_CODE)));
        vehicle.setPlant(cursor.getString(cursor.getColumnIndex(KEY_PLANT)));
        vehicle.setStorage(cursor.getString(cursor.getColumnIndex(KEY_STORAGE_LOCATION)));
        vehicle.setZoneCode(cursor.getString(cursor.getColumnIndex(KEY_ZONE_CODE)));
        vehicle.setBayNumber(cursor.getString(cursor.getColumnIndex(KEY_BAY_NUMBER)));
        vehicle.setOrientation(cursor.getString(cursor.getColumnIndex(KEY_ORIENTATION)));
        vehicle.setPosition(cursor.getString(cursor.getColumnIndex(KEY_POSITION)));
        vehicle.setInvoiceNumber(cursor.getString(cursor.getColumnIndex(KEY_INVOICE_NUMBER)));
        return vehicle;
    }

    /**
     * It clears the local database tables;
     * {@link #TABLE_NOTIFICATIONS TABLE_NOTIFICATIONS}
     * and {@link #TABLE_VEHICLES TABLE_VEHICLES}
     */
    public void clearDatabase() {
        // Rows are deleted but both tables stay, and the vehicle-list timestamps in shared
        // preferences are not changed here.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NOTIFICATIONS, null, null);
        db.delete(TABLE_VEHICLES, null, null);
        db.close();
    }

    /**
     * Inserts notifications data into local database.
     *
     * @param notifications List of notifications.
     */
    // Inserting Notification List
    public void insertNotifications(ArrayList<Notification> notifications) {
        SQLiteDatabase db = this.getWritableDatabase();
        for (Notification notification :
                notifications) {
            ContentValues values = new ContentValues();
            // The notification's id becomes the row id; a non-numeric id makes Integer.parseInt
            // throw NumberFormatException out of the method.
            values.put(KEY_ID, Integer.parseInt(notification.getId()));
            values.put(KEY_CHASSIS_NUMBER, notification.getChasisNumber());
            values.put(KEY_ENGINE_NUMBER, notification.getEngineNumber());
            values.put(KEY_NOTIFICATION_TIME, notification.getNotificationTime());
            values.put(KEY_IS_DELETED, notification.getIsDeleted());
            values.put(KEY_IS_DELETED_BY_DEALER, notification.getIsDeletedByDealer());
            values.put(KEY_STATUS, notification.getStatusName());
            // A repeated id violates the primary key, and the row with that id is then overwritten
            // with the new values.
            try {
                // Inserting Row
                db.insertOrThrow(TABLE_NOTIFICATIONS, null, values);
            } catch (SQLiteConstraintException e) {
                db.update(TABLE_NOTIFICATIONS, values, KEY_ID + " = ?", new String[]{notification.getId()});
            }
        }
        db.close();
    }

    /**
     * Retrieves notifications from the local database,
     * which are not older than 7 days.
     *
     * @return An {@link ArrayList ArrayList} of {@link Notification notifications}.
     */
    public ArrayList<Notification> getNotifications() {
        String SELECT_NOTIFICATIONS = "SELECT * FROM " + TABLE_NOTIFICATIONS;
        ArrayList<Notification> notifications = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Old notifications are purged on this connection before the select, so entries that
            // the seven-day rule removes are not returned; if the purge throws, the select is
            // skipped and an empty list is returned.
            deleteNotifications(db);
            cursor = db.rawQuery(SELECT_NOTIFICATIONS, null);
            if (cursor.moveToFirst()) {
                do {
                    // Read by position in table order: id (read as int and turned back into text),
                    // chassis number, engine number, status, notification time, isDeleted,
                    // isDeletedByDealer.
                    notifications.add(new Notification(String.valueOf(cursor.getInt(0)), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        // The list is returned in the reverse of the order the select produced.
        if (notifications.size() > 1) {
            Collections.reverse(notifications);
        }
        return notifications;
    }

    /**
     * Deletes vehicles from the local database , which are older than the months which is passed in the argument.
     *
     * @param months Number of months.
     */
    // Delete Records Older Than n Months.
    @SuppressLint("SimpleDateFormat")
    public void deleteRecords(int months) {
        // Every vehicle row is read regardless of status, and each one whose delivery date lies
        // before the cutoff is deleted.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_VEHICLES, null);
        try {
            Calendar cal = Calendar.getInstance();
            Date dateSpecified = new Date();
            cal.setTime(dateSpecified);
            // The cutoff is the current moment moved back by months, keeping the time of day. With
            // months = 3, a delivery on the same calendar day three months ago parses as midnight,
            // which is before the cutoff, so it is removed. With months = 0 the cutoff is now and
            // every parseable past delivery is removed. Calendar clamps the day, so going back one
            // month from the 31st into a 30-day month gives the 30th.
            cal.add(Calendar.MONTH, -months);
            // The same pattern as in getVehicles: English month abbreviations, and a time part, if
            // any, is not read. A row whose date is null or fails to parse is kept, and the
            // remaining rows are still checked.
            SimpleDateFormat sdfs = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            // The column index is looked up once and reused for every row.
            int dateColumnIndex = cursor.getColumnIndex(KEY_DELIVERY_DATE);
            if (cursor.moveToFirst()) {
                do {
                    Date deliveryDate;
                    try {
                        deliveryDate = sdfs.parse(cursor.getString(dateColumnIndex));
                    } catch (ParseException | NullPointerException e) {
                        continue;
                    }
                    // Rows are matched by the UNIQUE chassis number, so each delete removes at
                    // most one row while the cursor keeps iterating.
                    if (deliveryDate.before(cal.getTime()))
                        db.execSQL("DELETE FROM " + TABLE_VEHICLES + " WHERE " + KEY_CHASSIS_NUMBER + " = ?", new Object[]{cursor.getString(cursor.getColumnIndex(KEY_CHASSIS_NUMBER))});
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Deletes Notifications from the local database, which are stored before 7 days.
     *
     * @param db An {@link SQLiteDatabase SQLiteDatabase} object to run raw query.
     */
    private void deleteNotifications(SQLiteDatabase db) {
        // The caller's open database is used and not closed here; getNotifications closes it
        // afterwards.
        if (db != null) {
            // notificationTime is rebuilt into SQLite's 'YYYY-MM-DD HH:MM:SS' form by position:
            // characters 8–11 as year, 4–6 as an English month abbreviation mapped to two digits,
            // 1–2 as day and nine characters from 13 as the time. A month outside the list gives
            // NULL, the comparison is not true and the row is kept. The result is compared as text
            // with the date seven days ago, which has no time part, so an entry on that exact day
            // sorts after it and is kept.
            db.execSQL("delete from notifications where datetime(substr(notificationTime,8, 4) || '-' || case substr(notificationTime,4,3)   when 'Jan' then '01'   when 'Feb' then '02'   when 'Mar' then '03'   when 'Apr' then '04'   when 'May' then '05'   when 'Jun' then '06'   when 'Jul' then '07'   when 'Aug' then '08'   when 'Sep' then '09'   when 'Oct' then '10'   when 'Nov' then '11'   when 'Dec' then '12' end || '-' || substr(notificationTime,1, 2) || ' ' || substr(notificationTime, 13, 9)) < (SELECT date('now', '-7 day'));");
        }
    }

    /**
     * Fetches a query according to the specified condition.
     *
     * @param shouldSelect  It is a flag to decide whether the query should be a select query or a delete query.
     *                      <p>true: Select query.
     *                      <p>false: Delete query.
     * @param vehicleStatus Water-mark status of vehicle.
     * @return It returns an SQLite query.
     */
    private String getQuery(boolean shouldSelect, String vehicleStatus) {
        String SELECT_QUERY;
        // A switch on a null String throws NullPointerException, so vehicleStatus must not be
        // null. Example: getQuery(true, "Delivered") gives SELECT * FROM vehicles WHERE statusId =
        // 9, and getQuery(false, "In-Transit") gives DELETE FROM vehicles WHERE statusId IN (6,
        // 48).
        switch (vehicleStatus) {
            case "In-Transit":
                SELECT_QUERY = (shouldSelect ? ("SELECT * FROM " + TABLE_VEHICLES) : ("DELETE FROM " + TABLE_VEHICLES)) + " WHERE " + KEY_STATUS_ID + " IN (6, 48)";
                break;
            case "Vehicle Billed":
                SELECT_QUERY = (shouldSelect ? ("SELECT * FROM " + TABLE_VEHICLES) : ("DELETE FROM " + TABLE_VEHICLES)) + " WHERE " + KEY_STATUS_ID + " IN (5,6,7,8,10,11)";
                break;
            case "Delivered":
                SELECT_QUERY = (shouldSelect ? ("SELECT * FROM " + TABLE_VEHICLES) : ("DELETE FROM " + TABLE_VEHICLES)) + " WHERE " + KEY_STATUS_ID + " = " + 9;
                break;
            case "Still in Yard":
                // BETWEEN is inclusive, so ids 0 through 5 match, overlapping Bill And Hold (4)
                // and Vehicle Billed (5).
                SELECT_QUERY = (shouldSelect ? ("SELECT * FROM " + TABLE_VEHICLES) : ("DELETE FROM " + TABLE_VEHICLES)) + " WHERE " + KEY_STATUS_ID + " BETWEEN 0 AND 5";
                break;
            case "Bill And Hold":
                SELECT_QUERY = (shouldSelect ? ("SELECT * FROM " + TABLE_VEHICLES) : ("DELETE FROM " + TABLE_VEHICLES)) + " WHERE " + KEY_STATUS_ID + " = " + 4;
                break;
            case "Police Custody":
                SELECT_QUERY = (shouldSelect ? ("SELECT * FROM " + TABLE_VEHICLES) : ("DELETE FROM " + TABLE_VEHICLES)) + " WHERE " + KEY_STATUS_ID + " IN (11, 10)";
                break;
            case "Breakdown":
                SELECT_QUERY = (shouldSelect ? ("SELECT * FROM " + TABLE_VEHICLES) : ("DELETE FROM " + TABLE_VEHICLES)) + " WHERE " + KEY_STATUS_ID + " = " + 8;
                break;
            case "Accidental":
                SELECT_QUERY = (shouldSelect ? ("SELECT * FROM " + TABLE_VEHICLES) : ("DELETE FROM " + TABLE_VEHICLES)) + " WHERE " + KEY_STATUS_ID + " = " + 7;
                break;
            default:
                // Any other category name selects every vehicle, while the delete form is an empty
                // string.
                SELECT_QUERY = shouldSelect ? ("SELECT * FROM " + TABLE_VEHICLES) : "";
                break;
        }
        return SELECT_QUERY;
    }
}
