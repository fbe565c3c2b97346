package in.alnovo.vota.dealer.sqlite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import in.alnovo.vota.dealer.model.Vehicle;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {
    private final DatabaseHandler database = new DatabaseHandler(RuntimeEnvironment.getApplication());

    private static Vehicle vehicle(String chassis, int statusId, String deliveryDate) {
        Vehicle vehicle = new Vehicle(chassis, "XUV", "");
        vehicle.setStatusId(statusId);
        vehicle.setDeliveryDate(deliveryDate);
        return vehicle;
    }

    private static ArrayList<Vehicle> list(Vehicle... vehicles) {
        ArrayList<Vehicle> list = new ArrayList<>();
        for (Vehicle vehicle : vehicles) {
            list.add(vehicle);
        }
        return list;
    }

    private String chassis(String status) {
        StringBuilder out = new StringBuilder();
        for (Vehicle vehicle : database.getVehicles(status)) {
            out.append(out.length() > 0 ? " " : "").append(vehicle.getChasisNumber());
        }
        return out.toString();
    }

    private static String monthsAgo(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -months);
        return new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH).format(calendar.getTime());
    }

    @Test
    public void eachStatusSelectsItsStatusIds() {
        ArrayList<Vehicle> vehicles = new ArrayList<>();
        for (int id : new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 48}) {
            vehicles.add(vehicle("C" + id, id, monthsAgo(0)));
        }
        database.insertVehicles(vehicles, "Delivered");

        assertEquals("C6 C48", chassis("In-Transit"));
        assertEquals("C5 C6 C7 C8 C10 C11", chassis("Vehicle Billed"));
        assertEquals("C9", chassis("Delivered"));
        assertEquals("C0 C1 C2 C3 C4 C5", chassis("Still in Yard"));
        assertEquals("C4", chassis("Bill And Hold"));
        assertEquals("C10 C11", chassis("Police Custody"));
        assertEquals("C8", chassis("Breakdown"));
        assertEquals("C7", chassis("Accidental"));
        assertEquals(13, database.getVehicles("").size());
    }

    @Test
    public void aNewListReplacesItsStatusAndARepeatedChassisIsUpdated() {
        database.insertVehicles(list(vehicle("B1", 8, ""), vehicle("B2", 8, ""), vehicle("Y1", 2, "")), "Breakdown");
        Vehicle moved = vehicle("B2", 8, "");
        moved.setStatusAlias("Towed");
        database.insertVehicles(list(moved), "Breakdown");
        assertEquals("B2", chassis("Breakdown"));
        assertEquals("Towed", database.getVehicles("Breakdown").get(0).getStatusAlias());
        assertEquals("Y1", chassis("Still in Yard"));

        // The same chassis number under another status is updated in place, not doubled.
        database.insertVehicles(list(vehicle("Y1", 6, "")), "In-Transit");
        assertEquals("", chassis("Still in Yard"));
        assertEquals("Y1", chassis("In-Transit"));
        assertEquals(2, database.getVehicles("").size());
    }

    @Test
    public void deliveredListsThisMonthOfThisYearOnly() {
        database.insertVehicles(list(vehicle("D-NOW", 9, monthsAgo(0)), vehicle("D-LAST-YEAR", 9, monthsAgo(12)),
                vehicle("D-LAST-MONTH", 9, monthsAgo(1))), "Delivered");
        assertEquals("D-NOW", chassis("Delivered"));
    }

    @Test
    public void deletingOldRecordsGoesPastRowsWithoutADate() {
        database.insertVehicles(list(vehicle("UNDATED", 9, ""), vehicle("OLD", 9, monthsAgo(4)), vehicle("OLD-DAY", 9, "01 Jan 2020"),
                vehicle("RECENT", 9, monthsAgo(1))), "Delivered");
        database.deleteRecords(3);
        assertEquals("UNDATED RECENT", chassis(""));
    }
}
